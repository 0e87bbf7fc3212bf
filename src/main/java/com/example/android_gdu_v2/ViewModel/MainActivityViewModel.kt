/*
 * Handles the login screen: login() posts a JSON password-grant body built from the account and
 * password fields, stores the returned tokens in the shared Constants object and then saves both
 * credentials to shared preferences. requestBannerInfo sends the stored access token, so it relies
 * on an earlier successful login. The remaining methods open web pages in Custom Tabs from the
 * application context or show dialogs through a Context the caller passes in.
 */
package com.example.android_gdu_v2.ViewModel

import android.app.Application
import android.content.Context
import android.content.Intent.FLAG_ACTIVITY_NEW_TASK
import android.net.Uri

import androidx.appcompat.app.AlertDialog
import androidx.browser.customtabs.CustomTabsIntent
import androidx.lifecycle.AndroidViewModel

import com.example.android_gdu_v2.Constants
import com.example.android_gdu_v2.Model.PaymentInfoResponse
import com.example.android_gdu_v2.Network.IRetrofit
import com.example.android_gdu_v2.R
import com.example.android_gdu_v2.SharePreferenceOperation

import okhttp3.MediaType
import okhttp3.RequestBody

import org.json.JSONObject

class MainActivityViewModel(application: Application) : AndroidViewModel(application) {
    /**
     * Application context rather than an Activity, used for preference writes and for launching
     * Custom Tabs.
     */
    private val context = getApplication<Application>().applicationContext
    /**
     * Set by the UI before login() is called; both fields start empty.
     */
    var account: String = ""
    var password: String = ""

    suspend fun login() {
        // The username sent is the account with a fixed "##2" suffix appended; the password goes
        // as typed.
        val body = RequestBody.create(
            MediaType.parse("application/json"),
            JSONObject()
                .put("grant_type", "password")
                .put("client_id", Constants.AMARYLLO_CLIENT_ID)
                .put("client_secret", Constants.AMARYLLO_CLIENT_SECRET)
                .put("username", "${account}##2")
                .put("password", password)
                .toString()
        )

        // If await throws, the token assignments and credential save below are skipped and the
        // exception reaches the caller.
        val response = IRetrofit.acsCloud().loginAmaryllo(body).await()
        // Tokens go into the global Constants object, where requestBannerInfo and
        // SettingActivityViewModel read them.
        Constants.AMARYLLO_REFRESH_TOKEN = response.refreshToken
        Constants.AMARYLLO_ACCESS_TOKEN = response.accessToken
        // The Boolean result of the save is ignored.
        saveAccountAndPassword(account, password)
    }

    suspend fun requestBannerInfo(): PaymentInfoResponse {
        return IRetrofit.acsCloud()
            .GetPaymentInfo("Bearer " + Constants.AMARYLLO_ACCESS_TOKEN).await()
    }

    /**
     * Both writes always run; the result is true only when each of them reports success.
     */
    private fun saveAccountAndPassword(account: String, password: String): Boolean {
        val save1 =
            SharePreferenceOperation.writeSharedPreference(context, "accountInfo", "account", account)
        val save2 =
            SharePreferenceOperation.writeSharedPreference(context, "accountInfo", "password", password)
        return (save1 && save2)
    }

    fun subscribeService() {
        val subscribeUrl = "https://acs.vendor.example/?page=signup&app=mobile"
        val builder = CustomTabsIntent.Builder()
        val intent = builder.build()
        // NEW_TASK is required because the launch comes from an application context, not an
        // Activity.
        intent.intent.addFlags(FLAG_ACTIVITY_NEW_TASK)
        intent.launchUrl(context, Uri.parse(subscribeUrl))
    }

    fun forgotPwd() {
        // Same launch as subscribeService; only the page in the URL differs.
        val forgetPwdUrl = "https://acs.vendor.example/?page=forget&app=mobile"
        val builder = CustomTabsIntent.Builder()
        val intent = builder.build()
        intent.intent.addFlags(FLAG_ACTIVITY_NEW_TASK)
        intent.launchUrl(context, Uri.parse(forgetPwdUrl))
    }

    /**
     * Uses the passed-in context, which shadows the field, because a dialog needs an Activity
     * window; a null listener makes the button just dismiss.
     */
    fun alertDialog(context: Context, title: String, msg: String) {
        AlertDialog.Builder(context).setTitle(title)
            .setMessage(msg)
            .setPositiveButton(context.getString(R.string.common_ok), null).show()
    }

    /**
     * The account parameter is not read; the dialog only shows fixed string resources.
     */
    fun loginFail(context: Context, account: String) {
        AlertDialog.Builder(context).setTitle(context.getString(R.string.login_fail_title))
            .setMessage(context.getString(R.string.login_fail_msg))
            .setNeutralButton(context.getString(R.string.common_ok), null).show()
    }
}
