/*
 * Reads the stored account and password once when created, then offers suspend calls for the
 * splash screen: signing in, fetching the app config and fetching payment and storage info. login
 * writes the returned tokens into Constants, and requestBannerInfo reads the access token from
 * there, so it should run after login has finished. No method here catches exceptions, so failures
 * reach the caller.
 */
package com.example.android_gdu_v2.ViewModel

import android.app.Application

import androidx.lifecycle.AndroidViewModel

import com.example.android_gdu_v2.Constants
import com.example.android_gdu_v2.Model.AppConfigResponse
import com.example.android_gdu_v2.Model.PaymentInfoResponse
import com.example.android_gdu_v2.Model.StorageResponse
import com.example.android_gdu_v2.Network.IRetrofit
import com.example.android_gdu_v2.SharePreferenceOperation

import okhttp3.MediaType
import okhttp3.RequestBody

import org.json.JSONObject

class SplashActivityViewModel(application: Application) : AndroidViewModel(application) {
    /**
     * Set once in init from the "accountInfo" preferences; either may be null if nothing was
     * saved.
     */
    val account:String?
    val password:String?
    private val context = application.applicationContext
    init {
        account = SharePreferenceOperation.getSharedPreference(
            context,
            "accountInfo", "account"
        )

        password = SharePreferenceOperation.getSharedPreference(
            context,
            "accountInfo", "password"
        )
    }
    /**
     * A null account or password becomes the text "null" through toString() and is still sent.
     */
    suspend fun login(){
        // user-supplied values are quoted so that special characters cannot break the JSON
        val jsonItem =  "{\"grant_type\":\"password\"," +
                "\"client_id\":\"${Constants.AMARYLLO_CLIENT_ID}\"," +
                "\"client_secret\":\"${Constants.AMARYLLO_CLIENT_SECRET}\"," +
                "\"username\":" + JSONObject.quote(account.toString()) + ","+
                "\"password\":" + JSONObject.quote(password.toString()) +
                "}"
        val requestBody =
            RequestBody.create(MediaType.parse("application/json"), jsonItem.toString())
        val res = IRetrofit.acsCloud().loginAmaryllo(requestBody).await()
        // Overwrites the shared tokens that the bearer headers in this class read.
        Constants.AMARYLLO_REFRESH_TOKEN = res.refreshToken
        Constants.AMARYLLO_ACCESS_TOKEN = res.accessToken
    }
    suspend fun getAppVerConfig(): AppConfigResponse {
        return IRetrofit.acsCloud().GetAppConfig().await()
    }

    suspend fun requestBannerInfo() : Pair<PaymentInfoResponse,StorageResponse>{
        val payInfo = IRetrofit.acsCloud().GetPaymentInfo("Bearer ${Constants.AMARYLLO_ACCESS_TOKEN}").await()
        // The two requests run one after the other, and if either throws, no Pair is returned.
        val storageUsed =IRetrofit.acsCloud().getACSCloudSpace("Bearer ${Constants.AMARYLLO_ACCESS_TOKEN}").await()
        return Pair(payInfo,storageUsed)
    }
}
