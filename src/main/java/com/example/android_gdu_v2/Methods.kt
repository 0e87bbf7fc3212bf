/*
 * Shared helpers for the app's screens: progress and result HUDs built with KProgressHUD, a
 * refresh of the cloud access token kept in Constants, truncation of decimals to two places, and
 * file downloads handed to the system DownloadManager. A caller usually opens a spinner with
 * createHud, keeps the returned object, and later passes it to removeHud, which closes it and may
 * flash a check or cross icon for two seconds. showTempHud flashes the same icons without a
 * spinner. checkToken reads and rewrites the token fields in Constants, so other code reading them
 * sees whatever it last stored.
 */
package com.example.android_gdu_v2

import android.app.DownloadManager
import android.content.Context
import android.net.Uri
import android.os.Environment
import android.os.Handler
import android.widget.ImageView
import com.example.android_gdu_v2.Model.ACSFileContent
import com.example.android_gdu_v2.Network.IRetrofit
import com.kaopiz.kprogresshud.KProgressHUD
import java.io.File
import java.math.RoundingMode
import java.text.DecimalFormat
import java.text.DecimalFormatSymbols
import java.util.Locale
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import okhttp3.MediaType
import okhttp3.RequestBody

object Methods {
    /**
     * Shows the spinner before returning, so the caller only has to keep the result in order to
     * dismiss it later; setCancellable(true) lets the user close it with the back key.
     */
    fun createHud(context: Context, hudLabel: HudLabel): KProgressHUD {
        val hud = KProgressHUD
            .create(context)
            .setStyle(KProgressHUD.Style.SPIN_INDETERMINATE)
            .setLabel(context.getString(hudLabel.labelStringId))
            .setCancellable(true)
            .setAnimationSpeed(1)
            .setDimAmount(0.5f)
        hud.show()
        return hud
    }

    /**
     * Closes the given spinner first, then for Success or Fail opens a second, icon-only HUD
     * labelled from hudLabel that closes itself after 2000 ms; any other HudType only closes the
     * spinner.
     */
    fun removeHud(hud: KProgressHUD, context: Context, hudType: HudType, hudLabel: HudLabel) {
        hud.dismiss()
        //temp showing check hud
        when (hudType) {
            HudType.Success -> {
                val checkICON = ImageView(context)
                checkICON.setImageResource(R.mipmap.checkicon_100sq)
                val thisHud = KProgressHUD.create(context)
                    .setCustomView(checkICON)
                    .setLabel(context.getString(hudLabel.labelStringId))
                thisHud.show()
                // Handler() posts to the looper of the calling thread, so this must run on a
                // thread that has one, normally the main thread.
                Handler().postDelayed({ thisHud.dismiss() }, 2000)
            }
            HudType.Fail -> {
                val failICON = ImageView(context)
                failICON.setImageResource(R.mipmap.xicon_100sq)
                val thisHud = KProgressHUD.create(context)
                    .setCustomView(failICON)
                    .setLabel(context.getString(hudLabel.labelStringId))
                thisHud.show()
                Handler().postDelayed({ thisHud.dismiss() }, 2000)
            }
            else -> {}
        }
    }

    /**
     * Same timed icon HUD as removeHud, but with no spinner to close, and it also handles Link
     * with a grey link icon; other types show nothing.
     */
    fun showTempHud(context: Context, hudType: HudType, hudLabel: HudLabel) {
        when (hudType) {
            HudType.Success -> {
                val checkICON = ImageView(context)
                checkICON.setImageResource(R.mipmap.checkicon_100sq)
                val thisHud = KProgressHUD.create(context)
                    .setCustomView(checkICON)
                    .setLabel(context.getString(hudLabel.labelStringId))
                thisHud.show()
                Handler().postDelayed({ thisHud.dismiss() }, 2000)
            }
            HudType.Fail -> {
                val failICON = ImageView(context)
                failICON.setImageResource(R.mipmap.xicon_100sq)
                val thisHud = KProgressHUD.create(context)
                    .setCustomView(failICON)
                    .setLabel(context.getString(hudLabel.labelStringId))
                thisHud.show()
                Handler().postDelayed({ thisHud.dismiss() }, 2000)
            }
            HudType.Link -> {
                val failICON = ImageView(context)
                failICON.setImageResource(R.mipmap.link_grey)
                val thisHud = KProgressHUD.create(context)
                    .setCustomView(failICON)
                    .setLabel(context.getString(hudLabel.labelStringId))
                thisHud.show()
                Handler().postDelayed({ thisHud.dismiss() }, 2000)
            }
            else -> {}
        }
    }

    /**
     * Refreshes only when no token has been fetched yet (timestamp 0) or more than
     * UPDATE_TOKEN_TIME seconds have passed, e.g. a token fetched at 1000 s is refreshed once now
     * reaches 1000 + UPDATE_TOKEN_TIME + 1 s.
     */
    suspend fun checkToken() {
        // Seconds, to match TOKEN_TIMESTAMP, which is also stored in seconds below.
        val nowTimeStamp = System.currentTimeMillis() / 1000
        if (Constants.TOKEN_TIMESTAMP == 0L || (nowTimeStamp - Constants.TOKEN_TIMESTAMP) > Constants.UPDATE_TOKEN_TIME) {
            //is expired and need to be update
            val refreshToken =
                "{\"grant_type\":\"refresh_token\",\"refresh_token\":\"${Constants.AMARYLLO_REFRESH_TOKEN}\",\"client_id\":\"${Constants.AMARYLLO_CLIENT_ID}\",\"client_secret\":\"${Constants.AMARYLLO_CLIENT_SECRET}\"}"
            // JSON body for a refresh_token grant, built from the stored refresh token and client
            // credentials.
            val requestBody: RequestBody =
                RequestBody.create(MediaType.parse("application/json"), refreshToken)

            val iRetrofit = IRetrofit.acsCloud()


            // If await throws, the exception leaves this function and none of the three Constants
            // fields changes; on success both tokens are replaced together and the new timestamp
            // restarts the expiry window.
            iRetrofit.requestAmarylloAccessToken(requestBody).await().let {
                Constants.AMARYLLO_ACCESS_TOKEN = it.accessToken
                Constants.AMARYLLO_REFRESH_TOKEN = it.refreshToken
                Constants.TOKEN_TIMESTAMP = System.currentTimeMillis() / 1000
            }
        }
    }


    //控制小數點轉換 例如 20.333333333333 -> 20.33
    fun twoDigits(number: Double): Double {
        val df = DecimalFormat("0.##", DecimalFormatSymbols(Locale.US))
        // FLOOR rounds toward negative infinity: 20.339 gives 20.33 and -1.231 gives -1.24.
        df.roundingMode = RoundingMode.FLOOR
        return df.format(number).toDouble()
    }

    fun downLoad(fileResponse: ACSFileContent, context: Context) {
        // The whole body runs on the main dispatcher through withContext, and the call returns
        // before the download is queued.
        CoroutineScope(Dispatchers.IO).launch {
            withContext(Dispatchers.Main) {
                val fileFolder = File(
                    Environment.getExternalStoragePublicDirectory(
                        Environment.DIRECTORY_PICTURES
                    ).absolutePath + "/"
                )
                // mkdir creates only this final folder level.
                if (!fileFolder.exists()) {
                    fileFolder.mkdir()
                }

                val request: DownloadManager.Request

                // SERVICE_DRIVE equal to 1 selects webContentLink; every other value uses
                // downloadLink.
                if (Constants.SERVICE_DRIVE == 1) {
                    val uri = Uri.parse(fileResponse.webContentLink)
                    request = DownloadManager.Request(uri)
                } else {
                    val uri = Uri.parse(fileResponse.downloadLink)
                    request = DownloadManager.Request(uri)
                }

                request.setAllowedNetworkTypes(DownloadManager.Request.NETWORK_WIFI or DownloadManager.Request.NETWORK_MOBILE)
                request.setTitle("Download") //設定下載訊息標題
                request.setDescription("The file is downloading...") //詳細資訊
                request.allowScanningByMediaScanner()
                request.setNotificationVisibility(DownloadManager.Request.VISIBILITY_VISIBLE_NOTIFY_COMPLETED)

                // Saves under the public Pictures folder with the name from fileResponse; the
                // leading separator makes the file a direct child of that folder.
                request.setDestinationInExternalPublicDir(
                    Environment.DIRECTORY_PICTURES,
                    File.separator + fileResponse.name
                )

                val dm = context.getSystemService(Context.DOWNLOAD_SERVICE) as DownloadManager
                // The download id returned by enqueue is discarded, so progress and completion
                // show only through the system notification set above.
                dm.enqueue(request)
            }
        }
    }
}
