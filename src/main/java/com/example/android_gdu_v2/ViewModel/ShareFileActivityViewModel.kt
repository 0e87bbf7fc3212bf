/*
 * Sends a request to change one file's share status and returns the server's result flag, turning
 * any exception into a logged false.
 */
package com.example.android_gdu_v2.ViewModel

import android.util.Log

import androidx.lifecycle.ViewModel

import com.example.android_gdu_v2.Constants
import com.example.android_gdu_v2.Methods
import com.example.android_gdu_v2.Network.IRetrofit

import okhttp3.MediaType
import okhttp3.RequestBody

import org.json.JSONObject

class ShareFileActivityViewModel: ViewModel() {
    suspend fun changeFileShare(fileID:String,shareStatus:Int) : Boolean{
        return try{
            // Runs first, so a failure here also ends in false without sending the request.
            Methods.checkToken()
            val jsonItem = JSONObject()
            jsonItem.put("fileId", fileID)
            jsonItem.put("shareStatus", shareStatus)
            val requestBody =
                RequestBody.create(MediaType.parse("application/json"), jsonItem.toString())

            // The bearer header reads Constants.AMARYLLO_ACCESS_TOKEN at call time, after the
            // token check above.
            val res = IRetrofit.acsCloud().ChangeFileShare("Bearer ${Constants.AMARYLLO_ACCESS_TOKEN}",requestBody).await()
            res.result
        }catch (e:Exception) {
            // Any failure in the token check, request building or network call ends here, so a
            // refused change and an error both return false.
            Log.e("Change file status Err", e.toString())
            false
        }
    }
}
