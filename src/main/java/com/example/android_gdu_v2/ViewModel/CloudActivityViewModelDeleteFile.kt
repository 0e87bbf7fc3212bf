/*
 * Deletes one file on the cloud service by the id in the given ACSFileContent. It refreshes the
 * token pair, stores it in Constants, then posts the id with the new bearer token. The server's
 * result flag, or false on any exception, goes to operateResponse with the HUD and
 * OperateType.DeleteFile.
 */
package com.example.android_gdu_v2.ViewModel

import com.example.android_gdu_v2.Constants
import com.example.android_gdu_v2.Model.ACSFileContent
import com.example.android_gdu_v2.Network.IRetrofit
import com.example.android_gdu_v2.OperateType
import com.kaopiz.kprogresshud.KProgressHUD
import okhttp3.MediaType
import okhttp3.RequestBody

suspend fun deleteFileRequest(
    fileResponse: ACSFileContent,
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
        // Both tokens are saved here so that the bearer header below and any later refresh use the
        // new values.
        Constants.AMARYLLO_ACCESS_TOKEN = amarylloAccessToken.accessToken
        Constants.AMARYLLO_REFRESH_TOKEN = amarylloAccessToken.refreshToken
        val deleteBody = RequestBody.create(
            MediaType.parse("application/json"),
            """{"fileId":"${fileResponse.id}"}"""
        )
        val response = IRetrofit.acsCloud().DeleteFile(
            "Bearer " + Constants.AMARYLLO_ACCESS_TOKEN,
            deleteBody
        ).await()
        // A reply that arrives but reports false reaches the callback the same way as a caught
        // exception.
        operateResponse(
            hud,
            response.result,
            OperateType.DeleteFile
        )
    } catch (e: Exception) {
        // A failure of either request is reported as false.
        operateResponse(
            hud,
            false,
            OperateType.DeleteFile
        )
    }
}
