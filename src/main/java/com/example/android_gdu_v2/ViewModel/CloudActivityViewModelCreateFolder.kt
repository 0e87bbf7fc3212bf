/*
 * Creates a folder under the current cloud folder as a suspend call. It first trades the stored
 * refresh token for a new token pair and saves both in the shared Constants. It then posts the
 * folder name with a bearer header built from the new access token. The outcome reaches the caller
 * through operateResponse, together with the HUD and OperateType.CreateFolder, so the caller
 * decides how to close the HUD.
 */
package com.example.android_gdu_v2.ViewModel

import com.example.android_gdu_v2.Constants
import com.example.android_gdu_v2.Network.IRetrofit
import com.example.android_gdu_v2.OperateType
import com.kaopiz.kprogresshud.KProgressHUD
import okhttp3.MediaType
import okhttp3.RequestBody
import org.json.JSONObject

suspend fun createFolderRequest(
    folderName: String,
    operateResponse: (KProgressHUD, Boolean, OperateType) -> Unit,
    hud: KProgressHUD
) {
    try {
        // Refresh the access token before the request
        val body = RequestBody.create(
            MediaType.parse("application/json"),
            """{"grant_type":"refresh_token","refresh_token":"${Constants.AMARYLLO_REFRESH_TOKEN}","client_id":"${Constants.AMARYLLO_CLIENT_ID}","client_secret":"${Constants.AMARYLLO_CLIENT_SECRET}"}"""
        )
        val amarylloAccessToken =
            IRetrofit.acsCloud().requestAmarylloAccessToken(body = body)
                .await()
        // The access token must be stored before the create call, because the header below reads
        // it from Constants. The refresh token is replaced too, so the next refresh sends the
        // newly issued one.
        Constants.AMARYLLO_ACCESS_TOKEN = amarylloAccessToken.accessToken
        Constants.AMARYLLO_REFRESH_TOKEN = amarylloAccessToken.refreshToken
        // The parent is whatever GOOGLE_CURRENT_FOLDER_ID holds when this line runs.
        val json = JSONObject().put("folderName", folderName)
            .put("parentFolderId", Constants.GOOGLE_CURRENT_FOLDER_ID)
        val folderBody = RequestBody.create(MediaType.parse("application/json"), json.toString())
        val response = IRetrofit.acsCloud().CreateFolder(
            "Bearer " + Constants.AMARYLLO_ACCESS_TOKEN, folderBody
        ).await()
        operateResponse(
            hud,
            response.result,
            OperateType.CreateFolder
        )
    } catch (e: Exception) {
        // Any failure, of the refresh or of the create call, is reported as false, and the HUD is
        // left to the callback.
        operateResponse(
            hud,
            false,
            OperateType.CreateFolder
        )
    }
}
