package com.example.android_gdu_v2.ViewModel

import android.content.Context
import android.util.Log
import com.example.android_gdu_v2.Constants
import com.example.android_gdu_v2.HudLabel
import com.example.android_gdu_v2.HudType
import com.example.android_gdu_v2.Methods
import com.example.android_gdu_v2.Network.IRetrofit
import com.kaopiz.kprogresshud.KProgressHUD
import okhttp3.MediaType
import okhttp3.RequestBody

/**
 * Deletes the current folder, then shows success and goes back one page; a failure shows the fail
 * HUD and stays on the folder.
 */
suspend fun deleteFolderRequest(mHud: KProgressHUD, context: Context, showLastPage: () -> Unit) {
    // Both the refresh and the delete are inside the try, so any failure leaves deleted false.
    var deleted = false
    try {
        // Refresh the access token before the request
        val body = RequestBody.create(
            MediaType.parse("application/json"),
            """{"grant_type":"refresh_token","refresh_token":"${Constants.AMARYLLO_REFRESH_TOKEN}","client_id":"${Constants.AMARYLLO_CLIENT_ID}","client_secret":"${Constants.AMARYLLO_CLIENT_SECRET}"}"""
        )
        val amarylloAccessToken =
            IRetrofit.acsCloud().requestAmarylloAccessToken(body = body)
                .await()
        Constants.AMARYLLO_ACCESS_TOKEN = amarylloAccessToken.accessToken
        Constants.AMARYLLO_REFRESH_TOKEN = amarylloAccessToken.refreshToken
        // The folder is deleted through the file delete endpoint, by its id.
        val deleteBody =
            RequestBody.create(
                MediaType.parse("application/json"),
                """{"fileId":"${Constants.GOOGLE_CURRENT_FOLDER_ID}"}"""
            )
        deleted = IRetrofit.acsCloud().DeleteFile(
            "Bearer " + Constants.AMARYLLO_ACCESS_TOKEN,
            deleteBody
        ).await().result
    } catch (e: Exception) {
        Log.e("deleteFolder", e.message.toString())
    }
    if (deleted) {
        Methods.removeHud(mHud, context, HudType.Success, HudLabel.DeleteFolderSuccess)
        showLastPage()
    } else {
        Methods.removeHud(mHud, context, HudType.Fail, HudLabel.DeleteFolderFail)
    }
}
