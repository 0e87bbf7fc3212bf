/*
 * Dialog button handler that, for accounts that are not shared, shows a loading indicator,
 * requests a subscription token through the activity's view model, then opens the subscription
 * page with that token in a Custom Tab. The indicator is cleared with no status on success, or
 * switched to a failure state if any step throws.
 */
package com.example.android_gdu_v2.View

import android.content.DialogInterface
import android.content.Intent
import android.net.Uri

import androidx.browser.customtabs.CustomTabsIntent

import com.example.android_gdu_v2.HudLabel
import com.example.android_gdu_v2.HudType
import com.example.android_gdu_v2.Methods

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch

internal class UploadFileConfirmListener(private val activity: CloudActivity) : DialogInterface.OnClickListener {
    override fun onClick(dialog: DialogInterface?, which: Int) {
        // 구독 없이 upload하는 경우가 존재하는가?
        if (!activity.isSharedAccount) {
            // A new scope on the main dispatcher is created per click, so the indicator and the
            // tab launch run on the UI thread.
            CoroutineScope(Dispatchers.Main).launch {
                val progressHud = Methods.createHud(activity, HudLabel.CommonLoading)
                try {
                    activity.viewModel.requestSubscribeToken()
                    // The token is read only after the request call returns; a null value gives an
                    // empty transfer parameter.
                    val url = "https://acs.cloudcam.example/ACS/subscription?transfer=" + (activity.viewModel.subscriptionToken().value ?: "")
                    CustomTabsIntent.Builder()
                        .build().apply {
                            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
                        }.launchUrl(activity, Uri.parse(url))

                    Methods.removeHud(progressHud, activity, HudType.None, HudLabel.None)
                }
                catch (e: Exception) {
                    // Exceptions from either the token request or the tab launch end up here.
                    Methods.removeHud(progressHud, activity, HudType.Fail, HudLabel.CommonFail)
                }
            }
        }
    }
}
