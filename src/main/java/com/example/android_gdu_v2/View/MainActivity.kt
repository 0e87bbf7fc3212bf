/*
 * Runs the login screen: two text fields, a login button whose look follows whether both fields
 * hold text, subscribe and forgot-password actions, and a hidden tap gesture on the logo that
 * switches servers. State shared by the listeners lives in local variables captured inside
 * onCreate, not in fields. A login click copies the trimmed inputs into the view model, runs login
 * and then the banner request in a coroutine behind a progress overlay, and on success opens
 * CloudActivity.
 */
package com.example.android_gdu_v2.View

import android.annotation.SuppressLint
import android.content.Intent
import android.graphics.Color
import android.os.Bundle
import android.os.Handler
import android.text.Editable
import android.text.TextWatcher
import android.widget.Button
import android.widget.EditText
import android.widget.ImageView
import android.widget.TextView
import android.widget.Toast
import androidx.appcompat.app.AppCompatActivity
import androidx.core.content.ContextCompat
import androidx.lifecycle.ViewModelProvider
import com.example.android_gdu_v2.Constants
import com.example.android_gdu_v2.R
import com.example.android_gdu_v2.ViewModel.MainActivityViewModel
import com.kaopiz.kprogresshud.KProgressHUD
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch

class MainActivity : AppCompatActivity() {

    /**
     * Created on first access through the application-aware factory, so the provider hands back
     * the same view model after a configuration change.
     */
    val viewModel: MainActivityViewModel by lazy {
        ViewModelProvider(this, ViewModelProvider.AndroidViewModelFactory(application)).get(
            MainActivityViewModel::class.java)
    }

    @SuppressLint("UseCompatLoadingForDrawables")
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_main)

        // Counts logo taps for the server switch. The eighth tap within two seconds of the first
        // does the switch.
        var tapLogoCount = 0

        // Flags read by both text watchers. The login button only gets the active orange style
        // once both are false.
        var accountIsNull = true
        var passwordIsNull = true

        val accountId = findViewById<EditText>(R.id.accountId)
        accountId.addTextChangedListener(object : TextWatcher {
            override fun beforeTextChanged(text: CharSequence, start: Int, count: Int, after: Int) {}

            override fun onTextChanged(text: CharSequence, start: Int, before: Int, count: Int) {}

            // Empty text turns the button grey no matter what the other field holds. Non-empty
            // text turns it orange only if the password field already has text.
            override fun afterTextChanged(text: Editable) {
                if (text.isNotEmpty()) {
                    accountIsNull = false
                    if (!passwordIsNull) {
                        val bt = findViewById<Button>(R.id.loginBtn)
                        bt.setBackgroundColor(Color.parseColor("#F08300"))
                        findViewById<Button>(R.id.loginBtn).setTextColor(Color.parseColor("#FFFFFF"))
                    }
                } else {
                    accountIsNull = true
                    val bt = findViewById<Button>(R.id.loginBtn)
                    bt.background = ContextCompat.getDrawable(this@MainActivity, R.drawable.login_button_grey)
                    findViewById<Button>(R.id.loginBtn).setTextColor(Color.parseColor("#707070"))
                }
            }
        })

        val passwordId = findViewById<EditText>(R.id.passwordId)
        passwordId.addTextChangedListener(object : TextWatcher {
            override fun beforeTextChanged(text: CharSequence, start: Int, count: Int, after: Int) {}

            override fun onTextChanged(text: CharSequence, start: Int, before: Int, count: Int) {}

            // Mirrors the account watcher with the roles of the two flags swapped.
            override fun afterTextChanged(text: Editable) {
                if (text.isNotEmpty()) {
                    passwordIsNull = false
                    if (!accountIsNull) {
                        val bt = findViewById<Button>(R.id.loginBtn)
                        bt.setBackgroundColor(Color.parseColor("#F08300"))
                        findViewById<Button>(R.id.loginBtn).setTextColor(Color.parseColor("#FFFFFF"))
                    }
                } else {
                    passwordIsNull = true
                    val bt = findViewById<Button>(R.id.loginBtn)
                    bt.background = ContextCompat.getDrawable(this@MainActivity, R.drawable.login_button_grey)
                    findViewById<Button>(R.id.loginBtn).setTextColor(Color.parseColor("#707070"))
                }
            }
        })

        //立即訂閱
        findViewById<Button>(R.id.subscribeBtn).setOnClickListener {
            viewModel.subscribeService()
        }

        //忘記密碼
        findViewById<TextView>(R.id.forgetPwdBtn).setOnClickListener {
            viewModel.forgotPwd()
        }

        //登入
        findViewById<Button>(R.id.loginBtn).setOnClickListener {
            // These watchers test untrimmed text while the click handler tests trimmed text. So a
            // field holding only spaces still makes the button orange.
            viewModel.account = findViewById<EditText>(R.id.accountId).text.toString().trim()
            viewModel.password = findViewById<EditText>(R.id.passwordId).text.toString().trim()

            // This checks the trimmed values, so input made only of spaces counts as empty.
            if (viewModel.account.isEmpty() || viewModel.password.isEmpty()) {
                // The account is checked first, so when both fields are empty only the
                // account-required dialog appears.
                if (viewModel.account.isEmpty()) {
                    viewModel.alertDialog(this@MainActivity, getString(R.string.login_email_required), getString(R.string.login_email_required_msg))
                } else {
                    if (viewModel.password.isEmpty())
                        viewModel.alertDialog(this@MainActivity, getString(R.string.login_password_required), getString(R.string.login_password_required_msg))
                }
            } else {
                // A progress overlay that cannot be cancelled blocks further input until the
                // coroutine dismisses it on either path.
                val hud = KProgressHUD.create(this@MainActivity)
                    .setStyle(KProgressHUD.Style.SPIN_INDETERMINATE)
                    .setLabel(getString(R.string.common_loading))
                    .setCancellable(false)
                    .setAnimationSpeed(1)
                    .setDimAmount(0.5f)
                    .show()


                // Runs on the main dispatcher, so the view changes below may run directly after
                // each suspending call returns.
                CoroutineScope(Dispatchers.Main).launch {

                    try {
                        // The banner request runs only after login returns without throwing. A
                        // failure in either call goes to the catch block.
                        viewModel.login()
                        val bannerInfo = viewModel.requestBannerInfo()

                        findViewById<EditText>(R.id.accountId).setText("")
                        findViewById<EditText>(R.id.passwordId).setText("")
                        hud.dismiss()

                        val intent = Intent(this@MainActivity, CloudActivity::class.java)
                        // The banner result travels to CloudActivity under the extra key
                        // paymentInfo.
                        intent.putExtra("paymentInfo", bannerInfo)
                        startActivity(intent)
                        // Finishing takes the login screen off the back stack, so Back from
                        // CloudActivity does not return here.
                        finish()

                    } catch (e: Exception) {
                        // The overlay must be dismissed here too, or the screen would stay blocked
                        // after a failed login.
                        hud.dismiss()
                        viewModel.loginFail(this@MainActivity, viewModel.account)
                        println(e.message)
                        println(e)
                    }
                }
            }
        }

        //切換測試與正式區
        findViewById<ImageView>(R.id.logoIcon).setOnClickListener {
            var msg: String
            // Taps one to seven only raise the count. Each tap also posts a reset two seconds
            // later, so the reset from the first tap clears the count unless all eight taps come
            // within two seconds of it. Example: with the count at 7, the eighth tap switches
            // servers and sets the count back to 0.
            if (tapLogoCount == 7) {
                // Type 1 switches to the beta server and type 2. Any other value switches to the
                // formal server and type 1.
                if (Constants.ACS_CURRENT_SERVER_TYPE == 1) {
                    msg = "測試區"

                    Constants.ACS_CURRENT_SERVER = Constants.ACS_BETA_SERVER
                    Constants.ACS_CURRENT_SERVER_TYPE = 2

                } else {
                    msg = "正式區"

                    Constants.ACS_CURRENT_SERVER = Constants.ACS_FORMAL_SERVER
                    Constants.ACS_CURRENT_SERVER_TYPE = 1
                }
                tapLogoCount = 0
                Toast.makeText(this, "切換至$msg", Toast.LENGTH_SHORT).show()
            } else {
                tapLogoCount += 1
                Handler().postDelayed({
                    //超過2秒
                    tapLogoCount = 0
                }, 2000)
            }
        }
    }

    /**
     * Sets the enabled state of both the subscribe and login buttons together.
     */
    private fun setAllBtnEnable(enable: Boolean) {
        findViewById<Button>(R.id.subscribeBtn).isEnabled = enable
        findViewById<Button>(R.id.loginBtn).isEnabled = enable
    }
}
