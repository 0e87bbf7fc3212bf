/*
 * Shows a file's share link and lets the user copy or revoke it. setupUI reads the file name,
 * thumbnail value, share token and file id from the launching intent. It builds shareUrl from the
 * token and fills the views. The copy and delete handlers then work from the shareUrl and fileId
 * it stored. Deleting asks for confirmation, calls the view model in a main-thread coroutine, and
 * on success returns RESULT_OK through lastPage.
 */
package com.example.android_gdu_v2.View

import android.app.Activity
import android.content.ClipData
import android.content.ClipboardManager
import android.content.Intent
import android.graphics.Color
import android.os.Bundle
import android.os.Handler
import android.view.View
import android.widget.ImageView
import android.widget.TextView
import androidx.appcompat.app.AlertDialog
import androidx.appcompat.app.AppCompatActivity
import androidx.lifecycle.ViewModelProvider
import com.example.android_gdu_v2.HudLabel
import com.example.android_gdu_v2.HudType
import com.example.android_gdu_v2.Methods
import com.example.android_gdu_v2.R
import com.example.android_gdu_v2.ViewModel.ShareFileActivityViewModel
import com.squareup.picasso.Picasso
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch

class ShareFileActivity : AppCompatActivity() {

    val viewModel: ShareFileActivityViewModel by lazy {
        ViewModelProvider(this).get(ShareFileActivityViewModel::class.java)
    }

    /**
     * Built in setupUI from the shareToken extra; it is both the text shown on screen and what
     * onClickCopyLink puts on the clipboard.
     */
    private var shareUrl = ""
    var fileId: String = ""

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_share_file)
        window.statusBarColor = Color.parseColor("#F08300")
        setupUI()
    }

    /**
     * Returns RESULT_OK with an empty Intent whether the user leaves by this button or after a
     * link is deleted.
     */
    fun lastPage(view: View) {
        setResult(Activity.RESULT_OK, Intent())
        finish()
    }

    fun onClickCopyLink(view:View) {
        val clipboard = this.getSystemService(CLIPBOARD_SERVICE) as ClipboardManager
        val clip = ClipData.newPlainText(android.R.attr.label.toString(), shareUrl)
        clipboard.setPrimaryClip(clip)
        Methods.showTempHud(this, HudType.Link, HudLabel.CopyLinkSuccess)
    }

    fun onClickDeleteLink(view:View){
        AlertDialog.Builder(this, R.style.DeleteAlertDialogTheme)
            .setTitle(getString(R.string.link_btn_delete_title))
            .setMessage(R.string.link_btn_delete_msg)
            .setPositiveButton(getString(R.string.link_btn_delete)) { dialog, which ->
                val progressHUD = Methods.createHud(this, HudLabel.DeleteLinkStart)
                CoroutineScope(Dispatchers.Main).launch {
                    // Passes the stored fileId and 0 to the view model. Only a true result counts
                    // as success; anything else shows the failure HUD and keeps the screen open.
                    val result = viewModel.changeFileShare(fileId, 0)
                    if (result){
                        Methods.removeHud(progressHUD, this@ShareFileActivity, HudType.Success, HudLabel.DeleteLinkSuccess)
                        // Leaves the success HUD showing for 2000 ms before closing through
                        // lastPage.
                        Handler().postDelayed({
                            lastPage(view)
                        }, 2000L)
                    }else{
                        Methods.removeHud(progressHUD, this@ShareFileActivity, HudType.Fail, HudLabel.DeleteLinkFail)
                    }
                }
            }
            .setNegativeButton(getString(R.string.common_cancel)) { dialog, which ->

            }.show()
    }

    private fun setupUI() {
        val fileName = intent.getStringExtra("fileName")
        val pictureUrl = intent.getStringExtra("picUrl")
        val shareToken = intent.getStringExtra("shareToken")
        // The fileId extra is required: if it is absent, !! throws and onCreate fails, while the
        // other three extras may be null.
        this.fileId = intent.getStringExtra("fileId")!!
        shareUrl = "https://acs.fileshare.example/acs/fileshare?shareToken=${shareToken}"

        findViewById<TextView>(R.id.fileShareUrl).text = shareUrl
        findViewById<TextView>(R.id.fileNameText).text = fileName

        // picUrl selects the thumbnail: null or blank gives the grey file icon, the exact string
        // Folder gives the grey folder icon, and any other value is loaded as an image URL, each
        // with the loading icon as placeholder.
        if (pictureUrl.isNullOrBlank()) {
            Picasso.get()
                .load(R.mipmap.icon_file_grey)
                .placeholder(R.mipmap.icon_loading)
                .into(findViewById<ImageView>(R.id.fileThumbnail))
        } else if (pictureUrl == "Folder") {
            Picasso.get()
                .load(R.mipmap.icon_folder_grey)
                .placeholder(R.mipmap.icon_loading)
                .into(findViewById<ImageView>(R.id.fileThumbnail))
        } else {
            Picasso.get()
                .load(pictureUrl)
                .placeholder(R.mipmap.icon_loading)
                .into(findViewById<ImageView>(R.id.fileThumbnail))
        }
    }
}
