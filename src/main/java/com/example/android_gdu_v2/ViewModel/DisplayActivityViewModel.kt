/*
 * Keeps the name of the file being shown as LiveData and runs file actions against the cloud
 * service through IRetrofit.acsCloud(). Delete and rename each first trade the stored refresh
 * token for a new access token and write both tokens back into Constants. They then send the
 * action with a Bearer header and finish by passing hud to Methods.removeHud, with a type and
 * label chosen by the outcome. changeFileShare skips that exchange and uses the access token
 * Constants already holds. downloadFile only checks storage write permission and picks between
 * starting the download and asking for permission.
 */
package com.example.android_gdu_v2.ViewModel

import android.Manifest
import android.content.Context
import android.content.pm.PackageManager
import android.util.Log

import androidx.core.content.ContextCompat
import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel

import com.example.android_gdu_v2.Constants
import com.example.android_gdu_v2.HudLabel
import com.example.android_gdu_v2.HudType
import com.example.android_gdu_v2.Methods
import com.example.android_gdu_v2.Model.ACSFileContent
import com.example.android_gdu_v2.Model.AmarylloLoginResponse
import com.example.android_gdu_v2.Model.ChangeFileShareResponse
import com.example.android_gdu_v2.Network.IRetrofit
import com.kaopiz.kprogresshud.KProgressHUD

import kotlin.reflect.KFunction1

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Deferred
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch

import okhttp3.MediaType
import okhttp3.RequestBody

import org.json.JSONObject

class DisplayActivityViewModel : ViewModel() {
    /**
     * Only SET_CURRENT_FILE_NAME writes this, and renameFile calls it after a successful rename;
     * renameFile also reads it to compare extensions.
     */
    private val _CURRENT_FILE_NAME = MutableLiveData<String>()
    fun CURRENT_FILE_NAME() : LiveData<String> {
        return _CURRENT_FILE_NAME
    }
    fun SET_CURRENT_FILE_NAME(newName: String){
        // Assigning value directly needs a main-thread caller; renameFile calls this from a
        // Dispatchers.Main coroutine.
        _CURRENT_FILE_NAME.value = newName
    }

    /**
     * The caller returns at once, and the requests are awaited inside the launched coroutine.
     * mainPage runs only when the delete response has result true.
     */
    fun deleteFile(context: Context, mainPage: () -> Unit, fileId : String,hud: KProgressHUD){
        CoroutineScope(Dispatchers.Main).launch {
            try{
                val amarylloLoginBody : RequestBody = RequestBody.create(MediaType.parse("application/json"), "{\"grant_type\":\"refresh_token\",\"refresh_token\":\"${Constants.AMARYLLO_REFRESH_TOKEN}\",\"client_id\":\"${Constants.AMARYLLO_CLIENT_ID}\",\"client_secret\":\"${Constants.AMARYLLO_CLIENT_SECRET}\"}")
                val amarylloLoginModelItem : Deferred<AmarylloLoginResponse> = IRetrofit.acsCloud().requestAmarylloAccessToken(amarylloLoginBody)
                val amarylloLoginResult : AmarylloLoginResponse = amarylloLoginModelItem.await()
                // Both tokens are replaced before the delete is sent, so later calls send the new
                // refresh token. If the exchange throws, the catch runs and the old tokens stay.
                Constants.AMARYLLO_ACCESS_TOKEN = amarylloLoginResult.accessToken
                Constants.AMARYLLO_REFRESH_TOKEN = amarylloLoginResult.refreshToken
                // fileId is pasted into the JSON text as is, while renameFile and changeFileShare
                // build their bodies with JSONObject.
                val deleteFileBody : RequestBody = RequestBody.create(MediaType.parse("application/json"), "{\"fileId\":\"$fileId\"}")
                if (IRetrofit.acsCloud().DeleteFile(
                    token = "Bearer ${Constants.AMARYLLO_ACCESS_TOKEN}",
                    body = deleteFileBody
                ).await().result) {
                    Methods.removeHud(hud, context, HudType.None, HudLabel.None)
                    mainPage()
                } else Methods.removeHud(hud, context, HudType.Fail, HudLabel.DeleteFileFail)
            }catch(e : Exception){
                // An exception from either request ends with the same Fail label as a false
                // result.
                Methods.removeHud(hud, context, HudType.Fail, HudLabel.DeleteFileFail)
                Log.e("deleteFolder", e.message.toString())
            }
        }
    }

    fun renameFile(
        newName: String,
        context: Context,
        hud: KProgressHUD,
        fileId: String
    ) {
        CoroutineScope(Dispatchers.Main).launch {
            // A rename must keep the file's extension; a name without a dot has none
            val currentExtension = CURRENT_FILE_NAME().value.toString().substringAfterLast(".", "")
            val newExtension = newName.substringAfterLast(".", "")
            if (currentExtension != newExtension) {
                Methods.removeHud(hud, context, HudType.Fail, HudLabel.RenameFileFail)
                // Returning before the try means a mismatched extension triggers no token exchange
                // and no request.
                return@launch
            }
            try {
                val amarylloLoginBody: RequestBody = RequestBody.create(MediaType.parse("application/json"), "{\"grant_type\":\"refresh_token\",\"refresh_token\":\"${Constants.AMARYLLO_REFRESH_TOKEN}\",\"client_id\":\"${Constants.AMARYLLO_CLIENT_ID}\",\"client_secret\":\"${Constants.AMARYLLO_CLIENT_SECRET}\"}")
                val amarylloLoginModelItem = IRetrofit.acsCloud().requestAmarylloAccessToken(amarylloLoginBody)
                val amarylloLoginResult = amarylloLoginModelItem.await()
                Constants.AMARYLLO_ACCESS_TOKEN = amarylloLoginResult.accessToken
                Constants.AMARYLLO_REFRESH_TOKEN = amarylloLoginResult.refreshToken
                // JSONObject escapes quotes and backslashes in newName, so any name text still
                // produces valid JSON.
                val jsonRequest = JSONObject().apply {
                    put("fileId", fileId)
                    put("fileName", newName)
                }
                val genJsonBody = jsonRequest.toString()
                val genAmarylloBody: RequestBody = RequestBody.create(MediaType.parse("application/json"), genJsonBody)
                if (IRetrofit.acsCloud().RenameFile(
                    token = "Bearer ${Constants.AMARYLLO_ACCESS_TOKEN}",
                    body = genAmarylloBody
                ).await().result) {
                    // The stored name changes only after the server reports success, so observers
                    // never see a name the server rejected.
                    SET_CURRENT_FILE_NAME(newName)
                    Methods.removeHud(hud, context, HudType.Success, HudLabel.RenameFileSuccess)
                } else Methods.removeHud(hud, context, HudType.Fail, HudLabel.RenameFileFail)
            } catch (e: Exception) {
                Log.e("renameFolder Err", e.message.toString())
                Methods.removeHud(hud, context, HudType.Fail, HudLabel.RenameFileFail)
            }
        }
    }

    fun downloadFile(context: Context,fileResponse: ACSFileContent, startDownload: () -> Unit, requestPermission: KFunction1<ACSFileContent, Unit>){
        // When permission is granted, startDownload runs before Methods.downLoad. Otherwise only
        // requestPermission is called with the same fileResponse, and nothing here retries the
        // download.
        if (ContextCompat.checkSelfPermission(context,Manifest.permission.WRITE_EXTERNAL_STORAGE ) == PackageManager.PERMISSION_GRANTED) {
            startDownload()
            Methods.downLoad(fileResponse, context)
        }else{
            requestPermission(fileResponse)
        }
    }

    /**
     * Returns the response's result and token. If any step throws, it returns (false, null), the
     * same pair a false result with no token would give.
     */
    suspend fun changeFileShare(fileID : String,shareStatus: Int) : Pair<Boolean,String?> {
        var returnStatus = false
        var returnToken : String? = null
        try {
            val jsonRequest = JSONObject().apply {
                put("fileId", fileID)
                put("shareStatus", shareStatus)
            }
            val genJsonBody = jsonRequest.toString()
            val genAmarylloBody: RequestBody = RequestBody.create(MediaType.parse("application/json"), genJsonBody)
            // Sends the access token already stored in Constants without refreshing it first, so
            // it depends on an earlier call having set a valid one.
            val changeFileShareModelItem: Deferred<ChangeFileShareResponse> = IRetrofit.acsCloud().ChangeFileShare(
                token = "Bearer ${Constants.AMARYLLO_ACCESS_TOKEN}",
                body = genAmarylloBody
            )
            val changeFileShareResult : ChangeFileShareResponse = changeFileShareModelItem.await()
            returnStatus = changeFileShareResult.result
            returnToken = changeFileShareResult.token
        }catch(e : Exception){
            Log.e("Change file status Err", e.toString())
        }
        return Pair(returnStatus,returnToken)
    }

}
