/*
 * Renames a cloud file through two network calls made one after the other. The first exchanges the
 * refresh token for a new token pair, which is stored in the shared Constants fields. The second
 * sends the rename, authorized with the access token just stored, and its outcome goes to the
 * renameFinish callback along with the hud.
 */
package com.example.android_gdu_v2.ViewModel

import com.example.android_gdu_v2.Constants
import com.example.android_gdu_v2.Model.ACSFileContent
import com.example.android_gdu_v2.Network.IRetrofit
import com.kaopiz.kprogresshud.KProgressHUD
import okhttp3.MediaType
import okhttp3.RequestBody
import org.json.JSONObject
import kotlin.reflect.KFunction2

// Refreshes the access token first, then renames the file; any failure reports false once.
suspend fun renameFileRequest(fileResponse: ACSFileContent, newName: String, renameFinish: KFunction2<KProgressHUD, Boolean, *>,
                               hud: KProgressHUD) {
    try {
        val jsonAuthString = "{\"grant_type\":\"refresh_token\",\"refresh_token\":\"" + Constants.AMARYLLO_REFRESH_TOKEN + "\",\"client_id\":\"" +
                Constants.AMARYLLO_CLIENT_ID + "\",\"client_secret\":\"" + Constants.AMARYLLO_CLIENT_SECRET + "\"}"
        val body = RequestBody.create(MediaType.parse("application/json"), jsonAuthString)
        val response = IRetrofit.acsCloud().requestAmarylloAccessToken(body).await()
        // Both tokens are overwritten globally, and the rename call below reads the access token
        // from here.
        Constants.AMARYLLO_ACCESS_TOKEN = response.accessToken
        Constants.AMARYLLO_REFRESH_TOKEN = response.refreshToken
    } catch (e: Exception) {
        renameFinish(hud, false)
        // Returning here skips the rename, which would otherwise be sent with the old access
        // token.
        return
    }
    try {
        val renameFileRequest = JSONObject().put("fileId", fileResponse.id)
        renameFileRequest.put("fileName", newName)
        val renameFileRequestBody = RequestBody.create(MediaType.parse("application/json"), renameFileRequest.toString())
        val renameResponse = IRetrofit.acsCloud().RenameFile("Bearer " + Constants.AMARYLLO_ACCESS_TOKEN, renameFileRequestBody).await()
        // The server's result flag is passed through unchanged, so a response that arrives can
        // still report false.
        renameFinish(hud, renameResponse.result)
    } catch (e: Exception) {
        renameFinish(hud, false)
    }
}
