/*
 * Shows a settings screen with the app version, the stored account name, drive usage and plan
 * details, and handles sign-out, upgrade, terms, feedback and share-account actions. onCreate
 * reads two serialized extras, hooks SettingActivityViewModel LiveData to views, then has the view
 * model compute capacity from those extras. The upgrade and sharing handlers show a loading hud,
 * await a suspend call on the view model, then read the resulting token LiveData to build a URL
 * opened in a Custom Tab. Fields filled during setup are read later when building the feedback
 * email.
 */
package com.example.android_gdu_v2.View

import android.content.Context
import android.content.Intent
import android.graphics.Color
import android.net.Uri
import android.os.Build
import android.os.Bundle
import android.view.View
import android.widget.Button
import android.widget.ImageView
import android.widget.ProgressBar
import android.widget.TextView
import androidx.appcompat.app.AlertDialog
import androidx.appcompat.app.AppCompatActivity
import androidx.browser.customtabs.CustomTabsIntent
import androidx.lifecycle.ViewModelProvider
import com.example.android_gdu_v2.Constants
import com.example.android_gdu_v2.HudLabel
import com.example.android_gdu_v2.HudType
import com.example.android_gdu_v2.Methods
import com.example.android_gdu_v2.Model.PaymentInfoResponse
import com.example.android_gdu_v2.Model.StorageResponse
import com.example.android_gdu_v2.R
import com.example.android_gdu_v2.SharePreferenceOperation
import com.example.android_gdu_v2.ViewModel.SettingActivityViewModel
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch

class SettingActivity : AppCompatActivity() {
    /**
     * ViewModelProvider(this) scopes the view model to this activity, so it is kept across
     * configuration changes; lazy defers creation until first use inside onCreate.
     */
    private val viewModel: SettingActivityViewModel by lazy {
        ViewModelProvider(this).get(SettingActivityViewModel::class.java)
    }

    private lateinit var context: Context
    private lateinit var appVersionName: String
    private lateinit var planName: String
    private lateinit var accountName: String
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_setting)
        context = this
        // The caller must supply both "storageSpace" and "paymentInfo" extras of these types; a
        // missing or mismatched extra makes the cast throw and the screen fails to open.
        val storageResponse =
            intent.getSerializableExtra("storageSpace") as StorageResponse
        val paymentInfoResponse =
            intent.getSerializableExtra("paymentInfo") as PaymentInfoResponse
        with(window)
        {
            this.statusBarColor = Color.parseColor("#F08300")
        }
        val pInfo = context.packageManager.getPackageInfo(context.packageName, 0)
        appVersionName = pInfo.versionName
        val settingAppVersionText = findViewById<TextView>(R.id.appVersion)
        settingAppVersionText.text = getString(R.string.set_app_version) + ": " + appVersionName
        // Whatever getSharedPreference returns for "account" in the "accountInfo" store is turned
        // into text with toString, and the result is kept for the feedback email.
        accountName = SharePreferenceOperation.getSharedPreference(
            context,
            "accountInfo",
            "account"
        ).toString()
        val accountNameText = findViewById<TextView>(R.id.accountText)
        accountNameText.text = accountName
        // LiveData only delivers once the activity is started and then hands each observer the
        // latest value, so observers registered after fetchDriveCapacity below still receive its
        // results.
        viewModel.storageText().observe(this) {
            val storageText = findViewById<TextView>(R.id.storageTextId)
            storageText.text = it.toString()
        }
        // The progress bar and its label are always shown or hidden together.
        viewModel.storageProgressShow().observe(this) {
            if (it) {
                val storageSpace = findViewById<ProgressBar>(R.id.storageSpaceId)
                storageSpace.visibility = View.VISIBLE
                val storageText = findViewById<TextView>(R.id.storageTextId)
                storageText.visibility = View.VISIBLE
            } else {
                val storageSpace = findViewById<ProgressBar>(R.id.storageSpaceId)
                storageSpace.visibility = View.GONE
                val storageText = findViewById<TextView>(R.id.storageTextId)
                storageText.visibility = View.GONE
            }
        }
        // The button, divider and title of the account-management area are toggled as one group.
        viewModel.manageAccountAreaShow().observe(this) {
            if (it) {
                val manageAccount = findViewById<Button>(R.id.manageAccountBtn)
                manageAccount.visibility = View.VISIBLE
                val manageAccountDivider = findViewById<ImageView>(R.id.manageAccountDivider)
                manageAccountDivider.visibility = View.VISIBLE
                val manageAccountTitle = findViewById<TextView>(R.id.manageAccountTitle)
                manageAccountTitle.visibility = View.VISIBLE
            } else {
                val manageAccount = findViewById<Button>(R.id.manageAccountBtn)
                manageAccount.visibility = View.GONE
                val manageAccountDivider = findViewById<ImageView>(R.id.manageAccountDivider)
                manageAccountDivider.visibility = View.GONE
                val manageAccountTitle = findViewById<TextView>(R.id.manageAccountTitle)
                manageAccountTitle.visibility = View.GONE
            }

        }
        viewModel.usePercentage().observe(this) {
            val storageSpace = findViewById<ProgressBar>(R.id.storageSpaceId)
            // With max set to 1000 the progress value is in tenths of a percent, so a value of 523
            // fills 52.3% of the bar.
            storageSpace.max = 1000
            storageSpace.progress = it
        }
        viewModel.planType().observe(this) {
            val planStatus = findViewById<TextView>(R.id.accountPlan)
            planStatus.text = it
            // Cached so sendFeedback can include the plan in the email body.
            planName = it
        }
        viewModel.planStatus().observe(this) {
            val planStatus = findViewById<TextView>(R.id.accountStatus)
            planStatus.text = it
        }
        // Computes storage and plan figures from the two extras; the observers above and below
        // render what it posts.
        viewModel.fetchDriveCapacity(context, storageResponse, paymentInfoResponse)
        viewModel.upgradeBtn().observe(this) {
            val moreStorageBtn = findViewById<Button>(R.id.moreStorageBtn)
            moreStorageBtn.text = it
        }
        viewModel.upgradeBtnShow().observe(this) {
            if (it) {
                val moreStorageBtn = findViewById<Button>(R.id.moreStorageBtn)
                moreStorageBtn.visibility = View.VISIBLE
            } else {
                val moreStorageBtn = findViewById<Button>(R.id.moreStorageBtn)
                moreStorageBtn.visibility = View.GONE
            }
        }
    }


    /**
     * Takes a View so it can serve as a click handler; the argument is unused and the screen
     * simply closes.
     */
    fun lastPage(view: View) {
        finish()
    }

    fun signOut(view: View) {
        // Asks for confirmation first; confirming clears the "accountInfo" preferences, opens
        // MainActivity and closes this screen, while cancel only dismisses the dialog.
        AlertDialog.Builder(context)
            .setMessage(getString(R.string.set_sign_out_prompt))
            .setPositiveButton(getString(R.string.set_sign_out)) { _, _ ->
                SharePreferenceOperation.clearSharedPreference(
                    this,
                    "accountInfo"
                )
                startActivity(Intent(this, MainActivity::class.java))
                finish()

            }
            .setNegativeButton(getString(R.string.common_cancel), null)
            .show()
    }

    fun moreStorageBtn(view: View) {
        val hud = Methods.createHud(this, HudLabel.CommonLoading)
        // The first try covers only the token request; if it throws, the hud is removed and the
        // coroutine returns so no tab opens.
        CoroutineScope(Dispatchers.Main).launch {
            try {
                viewModel.fetchSubscriptionToken()
            } catch (e: Exception) {
                Methods.removeHud(hud, this@SettingActivity, HudType.None, HudLabel.None)
                return@launch
            }
            try {
                // Server type 2 selects the beta server
                val url = if (Constants.ACS_CURRENT_SERVER_TYPE == 2) {
                    // A null token becomes an empty string, so the URL then ends with "transfer="
                    // and nothing after it.
                    val token = viewModel.subscriptionToken().value ?: ""
                    "https://acsbeta.cloudvendor.example/acs/subscription?transfer=" + token
                } else {
                    val token = viewModel.subscriptionToken().value ?: ""
                    "https://acs.cloudvendor.example/acs/subscription?transfer=" + token
                }
                val builder = CustomTabsIntent.Builder()
                // Here the hud is dismissed before the tab is launched, so it is gone even if
                // launchUrl throws and the catch below runs.
                Methods.removeHud(hud, this@SettingActivity, HudType.None, HudLabel.None)
                val customTabsIntent = builder.build()
                // The Custom Tab intent is started with FLAG_ACTIVITY_NEW_TASK.
                customTabsIntent.intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
                customTabsIntent.launchUrl(context, Uri.parse(url))
            } catch (e: Exception) {
                Methods.removeHud(hud, this@SettingActivity, HudType.None, HudLabel.None)
            }
        }
    }

    fun viewTermBtn(view: View) {
        // Opens the terms page in a Custom Tab with no loading hud, since no token is needed.
        val url = "https://cloud.cloudvendor.example/terms"
        val builder = CustomTabsIntent.Builder()
        val customTabsIntent = builder.build()
        customTabsIntent.intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
        customTabsIntent.launchUrl(context, Uri.parse(url))
    }

    fun sendFeedback(view: View) {
        // Each line holds one diagnostic field; planName comes from the planType observer and
        // appVersionName from onCreate.
        val emailBody: String =
            "Account: $accountName\n" + "Current Plan: $planName\n" + "Device: ${Build.MANUFACTURER} ${Build.MODEL}\n" + "Android Version: ${Build.VERSION.RELEASE}\n" + "App Version: $appVersionName\n"
        val intent = Intent(Intent.ACTION_SEND)
        // The message/rfc822 type targets apps that handle email messages.
        intent.type = "message/rfc822"
        intent.putExtra(Intent.EXTRA_EMAIL, arrayOf("support@cloudvendor.example"))
        intent.putExtra(Intent.EXTRA_SUBJECT, "Vendor Cloud Feedback")
        intent.putExtra(Intent.EXTRA_TEXT, emailBody)
        // resolveActivity returns null when no app can handle the intent; the send is then skipped
        // silently instead of startActivity throwing.
        if (intent.resolveActivity(packageManager) != null) {
            startActivity(intent)
        }
    }

    fun manageShareAccounts(view: View) {
        val hud = Methods.createHud(this, HudLabel.CommonLoading)
        // Mirrors moreStorageBtn: a failed share-URL request removes the hud and stops before any
        // URL is built.
        CoroutineScope(Dispatchers.Main).launch {
            try {
                viewModel.generateShareAccountUrl()
            } catch (e: Exception) {
                Methods.removeHud(hud, this@SettingActivity, HudType.None, HudLabel.None)
                return@launch
            }
            try {
                // Server type 2 selects the beta server
                val url = if (Constants.ACS_CURRENT_SERVER_TYPE == 2) {
                    // The token is read from manageAccountToken after generateShareAccountUrl
                    // returns; a null value again leaves "transfer=" empty.
                    val token = viewModel.manageAccountToken().value ?: ""
                    "https://acsbeta.cloudvendor.example/acs/account_sharing?transfer=" + token
                } else {
                    val token = viewModel.manageAccountToken().value ?: ""
                    "https://acs.cloudvendor.example/acs/account_sharing?transfer=" + token
                }
                val builder = CustomTabsIntent.Builder()
                val customTabsIntent = builder.build()
                customTabsIntent.intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
                customTabsIntent.launchUrl(context, Uri.parse(url))
                // Unlike moreStorageBtn, the hud is removed only after launchUrl returns, so a
                // launch failure relies on the catch below to remove it.
                Methods.removeHud(hud, this@SettingActivity, HudType.None, HudLabel.None)
            } catch (e: Exception) {
                Methods.removeHud(hud, this@SettingActivity, HudType.None, HudLabel.None)
            }
        }
    }
}
