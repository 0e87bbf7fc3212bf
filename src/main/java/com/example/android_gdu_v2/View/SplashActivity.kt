/*
 * Decides where the app goes at launch. On every resume, checkAppConfig fetches the version config
 * from the view model. A generation above 1 shows a blocking dialog that opens the update URL in a
 * Custom Tab; otherwise checkUserInfo runs. checkUserInfo sends users without stored credentials
 * to MainActivity and logs the rest in again before opening CloudActivity with banner data,
 * falling back to MainActivity on any error.
 */
package com.example.android_gdu_v2.View

import android.content.Intent
import android.net.Uri
import android.os.Bundle
import androidx.appcompat.app.AlertDialog
import androidx.appcompat.app.AppCompatActivity
import androidx.browser.customtabs.CustomTabsIntent
import androidx.lifecycle.ViewModelProvider
import com.example.android_gdu_v2.R
import com.example.android_gdu_v2.ViewModel.SplashActivityViewModel
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch

class SplashActivity: AppCompatActivity() {

    val viewModel: SplashActivityViewModel by lazy {
        ViewModelProvider(this, ViewModelProvider.AndroidViewModelFactory(application)).get(SplashActivityViewModel::class.java)
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_splash)
    }

    /**
     * The config check runs on each resume, not just once, so returning from the Custom Tab
     * repeats it and shows the dialog again while the generation is still above 1.
     */
    override fun onResume(){
        super.onResume()
        checkAppConfig()
    }

    private fun checkAppConfig(){
        CoroutineScope(Dispatchers.Main).launch {
            try{
                val appConfig = viewModel.getAppVerConfig()
                // A false result stops here without navigating, leaving the splash screen up; only
                // an exception falls through to checkUserInfo.
                if (!appConfig.result){
                    return@launch
                }

                val latestGen = appConfig.androidConfig.verGen
                if (latestGen > 1){
                    // new gen
                    AlertDialog.Builder(this@SplashActivity)
                        .setTitle(getString(R.string.app_new_title))
                        .setMessage(R.string.app_new_body)
                        .setNeutralButton(R.string.app_new_btn) { dialog, which ->
                            // Open in a customise Chrome Tab
                            val uri = Uri.parse(appConfig.androidConfig.verUrl)
                            val builder = CustomTabsIntent.Builder()
                            val customTabsIntent = builder.build()
                            // NEW_TASK starts the Custom Tab in its own task.
                            customTabsIntent.intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
                            customTabsIntent.launchUrl(this@SplashActivity, uri)
                        }
                        .setCancelable(false)
                        .show()

                } else{
                    checkUserInfo()
                }
            } catch(e:Exception){
                checkUserInfo()
            }
        }
    }

    /**
     * A missing account or password skips login. Otherwise, a failure in login or
     * requestBannerInfo also ends at MainActivity. Every path calls finish so the splash leaves
     * the back stack.
     */
    suspend fun checkUserInfo(){
        if (viewModel.account == null || viewModel.password == null){
            startActivity(Intent(this, MainActivity::class.java))
            finish()
        }else{
            try{
                // Re-login user
                viewModel.login()
                val (paymentInfo, storageResponse) = viewModel.requestBannerInfo()
                val cloudPage = Intent(this, CloudActivity::class.java)
                cloudPage.putExtra("paymentInfo", paymentInfo)
                cloudPage.putExtra("storageResponse", storageResponse)
                startActivity(cloudPage)
                finish()
            }catch(e:Exception){
                println(e.message)
                startActivity(Intent(this, MainActivity::class.java))
                finish()
            }
        }
    }
}
