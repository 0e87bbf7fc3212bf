/*
 * Displays a file passed in through the "fileInfo" intent extra and gives it a popup menu for
 * share link, rename, download and delete. onCreate pushes the file name into the view model's
 * LiveData for the title, builds the menu, and starts either a VideoView or a Glide image load. A
 * loading HUD is created before loading starts, and the video or image listeners remove it.
 * Download goes through the view model, which calls back either startDownload or
 * requestPermission. requestPermission stores the file in myFileResponse so
 * onRequestPermissionsResult can read it later. The activity finishes with an "isModify" result
 * from lastPage or an "isDelete" result from lastPageReload.
 */
package com.example.android_gdu_v2.View

import android.app.AlertDialog
import android.content.Intent
import android.content.pm.PackageManager
import android.graphics.Color
import android.graphics.drawable.Drawable
import android.net.Uri
import android.os.Build
import android.os.Bundle
import android.view.LayoutInflater
import android.view.MenuItem
import android.view.View
import android.widget.EditText
import android.widget.ImageButton
import android.widget.MediaController
import android.widget.PopupMenu
import android.widget.TextView
import android.widget.VideoView

import androidx.appcompat.app.AppCompatActivity
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.core.app.ActivityCompat
import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModelProvider

import com.bumptech.glide.Glide
import com.bumptech.glide.load.DataSource
import com.bumptech.glide.load.engine.GlideException
import com.bumptech.glide.request.RequestListener
import com.bumptech.glide.request.target.Target
import com.example.android_gdu_v2.HudLabel
import com.example.android_gdu_v2.HudType
import com.example.android_gdu_v2.Methods
import com.example.android_gdu_v2.Model.ACSFileContent
import com.example.android_gdu_v2.R
import com.example.android_gdu_v2.ViewModel.DisplayActivityViewModel
import com.example.android_gdu_v2.ZoomClass
import com.google.android.material.snackbar.Snackbar

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch

class DisplayActivity : AppCompatActivity() {
    /**
     * Lazily fetched through ViewModelProvider, so the view model is scoped to this activity and
     * created on first access.
     */
    val viewModel by lazy {
        ViewModelProvider(this).get(DisplayActivityViewModel::class.java)
    }
    /**
     * Request code that onRequestPermissionsResult matches to recognise the storage permission
     * request made in requestPermission.
     */
    val REQUEST_PERMISSION = 155
    /**
     * Becomes true after a new share link is created or a rename is submitted, and lastPage
     * returns it to the caller.
     */
    var isModify = false
    /**
     * Assigned only in requestPermission, so onRequestPermissionsResult must not run before a
     * permission request has stored a file here.
     */
    lateinit var myFileResponse: ACSFileContent
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_display)
        window.statusBarColor = Color.parseColor("#F08300")

        // The cast to a non-null type means this activity must be started with a "fileInfo" extra.
        val fileResponse = intent.getSerializableExtra("fileInfo") as ACSFileContent
        viewModel.SET_CURRENT_FILE_NAME(fileResponse.name)
        // Every value posted to CURRENT_FILE_NAME, including the one set just above, replaces the
        // title text.
        viewModel.CURRENT_FILE_NAME().observe(this, Observer {
            findViewById<TextView>(R.id.fileNameText).text = it
        })
        val folderMenu = PopupMenu(
            this@DisplayActivity,
            findViewById(R.id.folderPopupMenuBtn)
        )

        // Each item's id and order are the same number, and the when block below dispatches on
        // these ids 0 to 3.
        folderMenu.menu.add(
            0,
            0,
            0,
            getString(R.string.action_get_link)
        )
        folderMenu.menu.add(0, 1, 1, getString(R.string.action_rename))
        // Compares only the major type: "video/mp4" splits to "video" and gets a download item,
        // while "application/pdf" gives "application" and does not, so id 2 never fires for it.
        if (fileResponse.mimeType.split("/").first() == "image" || fileResponse.mimeType.split("/").first() == "video") {
            folderMenu.menu.add(0, 2, 2, getString(R.string.action_download))
        }
        folderMenu.menu.add(0, 3, 3, getString(R.string.action_delete))
        folderMenu.setOnMenuItemClickListener(object :
            PopupMenu.OnMenuItemClickListener {
            override fun onMenuItemClick(item: MenuItem?): Boolean {
                when (item?.itemId) {
                    0 -> {
                        // The HUD is shown at once, and every branch in the coroutine below
                        // removes it with a success or failure style.
                        val shareLinkHud = Methods.createHud(
                            this@DisplayActivity,
                            HudLabel.GetShareLinkStart
                        )
                        // Runs on the main dispatcher, so the HUD calls and startActivity happen
                        // on the UI thread around the changeFileShare call.
                        CoroutineScope(Dispatchers.Main).launch {
                            // A status of 1 reuses the existing fileShareCode directly; otherwise
                            // changeFileShare asks for status 1 and the token it returns is used.
                            if (fileResponse.fileShareStatus == 1) {
                                Methods.removeHud(
                                    shareLinkHud,
                                    this@DisplayActivity,
                                    HudType.None,
                                    HudLabel.None
                                )
                                val intent =
                                    Intent(
                                        this@DisplayActivity,
                                        ShareFileActivity::class.java
                                    )
                                intent.putExtra("fileName", fileResponse.name)
                                // Folders send the literal "Folder" in place of a thumbnail link.
                                if (fileResponse.isFolder) {
                                    intent.putExtra("picUrl", "Folder")
                                } else {
                                    intent.putExtra("picUrl", fileResponse.thumbnailLink)
                                }
                                intent.putExtra("shareToken", fileResponse.fileShareCode)
                                intent.putExtra("fileId", fileResponse.id)
                                startActivity(intent)
                            } else {
                                // share.first is the success flag and share.second carries the
                                // token, which is cast to String below.
                                val share = viewModel.changeFileShare(fileResponse.id, 1)
                                if (share.first) {
                                    Methods.removeHud(
                                        shareLinkHud,
                                        this@DisplayActivity,
                                        HudType.None,
                                        HudLabel.None
                                    )
                                    val intent =
                                        Intent(
                                            this@DisplayActivity,
                                            ShareFileActivity::class.java
                                        )
                                    intent.putExtra("fileName", fileResponse.name)
                                    intent.putExtra("picUrl", fileResponse.thumbnailLink)
                                    intent.putExtra("shareToken", share.second as String)
                                    intent.putExtra("fileId", fileResponse.id)
                                    startActivity(intent)
                                    // Only this branch marks the file modified, since sharing
                                    // status changed here and not in the already-shared branch.
                                    isModify = true
                                } else {
                                    Methods.removeHud(
                                        shareLinkHud,
                                        this@DisplayActivity,
                                        HudType.Fail,
                                        HudLabel.GetShareLinkFail
                                    )
                                }
                            }
                        }
                    }
                    1 -> {
                        val dialogView = LayoutInflater.from(this@DisplayActivity)
                            .inflate(R.layout.dialog_rename, null)
                        val editText = dialogView.findViewById<EditText>(R.id.newFileName)
                        // The rename field is prefilled from the displayed title rather than
                        // fileResponse.name, so it follows earlier renames shown in the title.
                        editText.setText(findViewById<TextView>(R.id.fileNameText).text)
                        androidx.appcompat.app.AlertDialog.Builder(this@DisplayActivity, R.style.AlertDialogTheme)
                            .setTitle(getString(R.string.rename_file_title))
                            .setView(dialogView)
                            .setPositiveButton(getString(R.string.common_confirm)) { _, _ ->
                                val hud = Methods.createHud(
                                    this@DisplayActivity,
                                    HudLabel.RenameFileStart
                                )
                                // Blank input such as "   " trims to empty, so the HUD is
                                // dismissed and no rename is attempted.
                                if (editText.text.trim().isEmpty()) {
                                    Methods.removeHud(
                                        hud,
                                        this@DisplayActivity,
                                        HudType.None,
                                        HudLabel.None
                                    )
                                } else {
                                    // The untrimmed text is sent, and the view model receives the
                                    // HUD so it can dismiss it when the rename finishes.
                                    viewModel.renameFile(
                                        editText.text.toString(),
                                        this@DisplayActivity,
                                        hud,
                                        fileResponse.id
                                    )
                                    // Set as soon as the rename is submitted, before its outcome
                                    // is known.
                                    isModify = true
                                }
                            }
                            .setNegativeButton(getString(R.string.common_cancel)) { _, _ -> }
                            .show()
                    }
                    2 -> {
                        // Both callbacks are passed as function references, and the view model
                        // chooses between starting the download and asking for storage permission.
                        viewModel.downloadFile(
                            this@DisplayActivity,
                            fileResponse,
                            ::startDownload,
                            ::requestPermission
                        )
                    }
                    3 -> {
                        val alertDialog = AlertDialog.Builder(this@DisplayActivity)
                        alertDialog.setTitle(getString(R.string.common_ask_sure))
                        alertDialog.setMessage(R.string.delete_file_hint2)
                        alertDialog.setPositiveButton(
                            R.string.action_delete
                        ) { _, _ ->
                            val hud = Methods.createHud(
                                this@DisplayActivity,
                                HudLabel.DeleteFileStart
                            )
                            // lastPageReload is handed over as the completion callback, so a
                            // delete ends this screen with an "isDelete" result.
                            viewModel.deleteFile(
                                this@DisplayActivity,
                                ::lastPageReload,
                                fileResponse.id,
                                hud
                            )
                        }
                        alertDialog.setNegativeButton(
                            R.string.common_cancel
                        ) { _, _ -> }
                        alertDialog.create()?.show()
                    }
                }
                // Returns false for every item id.
                return false
            }
        })
        findViewById<ImageButton>(R.id.folderPopupMenuBtn).setOnClickListener {
            folderMenu.show()
        }
        val link = intent.getStringExtra("url")

//        比較保險一點 永遠都有hud
        val loadHud = Methods.createHud(this@DisplayActivity, HudLabel.CommonLoading)

        // Matches the whole extra against "video", unlike the menu logic, which splits
        // fileResponse.mimeType.
        if (intent.getStringExtra("mimeType") == "video") {
            findViewById<VideoView>(R.id.dpVidView).visibility = View.VISIBLE
            val mediaController = MediaController(this@DisplayActivity)
            mediaController.setMediaPlayer(findViewById<VideoView>(R.id.dpVidView))
            findViewById<VideoView>(R.id.dpVidView).setMediaController(mediaController)
            findViewById<VideoView>(R.id.dpVidView).setVideoURI(Uri.parse(link))
            // Allows exactly one retry: the first error reloads the same URI, and a second error
            // gives up.
            var isLarge = true
//                            播放影片大檔不會噴先會先卡住一段時間 所以就放hud噴
            findViewById<VideoView>(R.id.dpVidView).setOnPreparedListener {
                // The HUD stays up until the player is prepared, then alpha 1 makes the view fully
                // opaque and playback starts.
                Methods.removeHud(loadHud, this@DisplayActivity, HudType.None, HudLabel.None)
                findViewById<VideoView>(R.id.dpVidView).alpha = 1f
                findViewById<VideoView>(R.id.dpVidView).start()
            }
            // Returning true tells VideoView the error is handled, so it shows no default error
            // dialog of its own.
            findViewById<VideoView>(R.id.dpVidView).setOnErrorListener { _, _, _ ->
                if (isLarge) {
                    isLarge = false
                    findViewById<VideoView>(R.id.dpVidView).setVideoURI(Uri.parse(link))
                    findViewById<VideoView>(R.id.dpVidView).start()
                } else {
                    findViewById<VideoView>(R.id.dpVidView).visibility = View.GONE
                    Methods.removeHud(loadHud, this@DisplayActivity, HudType.Fail, HudLabel.CommonFail)
                }
                true
            }
        }
        if (intent.getStringExtra("mimeType") == "image") {
            findViewById<ZoomClass>(R.id.imageViewZoom).visibility = View.VISIBLE
            Glide.with(this@DisplayActivity).load(link).listener(object : RequestListener<Drawable> {
                override fun onLoadFailed(
                    e: GlideException?,
                    model: Any?,
                    target: Target<Drawable>?,
                    isFirstResource: Boolean
                ): Boolean {
                    // Returning true stops Glide from passing the failure on to the target, so
                    // only the fail HUD reports it.
                    Methods.removeHud(loadHud, this@DisplayActivity, HudType.Fail, HudLabel.LoadImageFail)
                    return true
                }

                override fun onResourceReady(
                    resource: Drawable?,
                    model: Any?,
                    target: Target<Drawable>?,
                    dataSource: DataSource?,
                    isFirstResource: Boolean
                ): Boolean {
                    Methods.removeHud(loadHud, this@DisplayActivity, HudType.None, HudLabel.None)
                    // Returning false lets Glide place the drawable into the ZoomClass view as
                    // usual.
                    return false
                }

            }).into(
                findViewById<ZoomClass>(
                    R.id.imageViewZoom
                )
            )
        }
    }

    /**
     * The View parameter is not used, and the caller receives isModify with RESULT_OK.
     */
    fun lastPage(v: View) {
        val sentIntent = Intent()
        sentIntent.putExtra("isModify", isModify)
        setResult(RESULT_OK, sentIntent)
        finish()
    }


    /**
     * Used only as the deleteFile callback, and it reports the deletion instead of isModify.
     */
    private fun lastPageReload() {
        val sentIntent = Intent()
        sentIntent.putExtra("isDelete", true)
        setResult(RESULT_OK, sentIntent)
        finish()
    }

    /**
     * Requests both storage permissions under REQUEST_PERMISSION, and the answer arrives later in
     * onRequestPermissionsResult.
     */
    private fun requestPermission(fileResponse: ACSFileContent) {
        ActivityCompat.requestPermissions(
            this, arrayOf(
                android.Manifest.permission.WRITE_EXTERNAL_STORAGE,
                android.Manifest.permission.READ_EXTERNAL_STORAGE
            ), REQUEST_PERMISSION
        )
        // Stored so the permission callback knows which file to download once access is granted.
        myFileResponse = fileResponse
    }

    override fun onRequestPermissionsResult(
        requestCode: Int,
        permissions: Array<out String>,
        grantResults: IntArray
    ) {
        if (requestCode == REQUEST_PERMISSION) {
            // Only the first result, for WRITE_EXTERNAL_STORAGE, is checked, and an empty array,
            // as from a cancelled request, counts as denied.
            if (grantResults.isNotEmpty() && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
//                讀寫權限
                Methods.downLoad(myFileResponse, applicationContext)
                startDownload()
            } else {
                // On denial, the snackbar's "allow" action opens this app's system details page,
                // where the permission can be granted by hand.
                val snackbar = Snackbar.make(
                    findViewById<ConstraintLayout>(R.id.displayLayout),
                    "Do not have download permission! Do you want to allow the permission?",
                    Snackbar.LENGTH_LONG
                ).setAction("allow", View.OnClickListener { view ->
//                    跳轉到系統的權限設置界面
                    val intent: Intent =
                        Intent("android.settings.APPLICATION_DETAILS_SETTINGS", Uri.fromParts("package", packageName, null));
                    // FLAG_ACTIVITY_NEW_TASK launches the settings screen as its own task.
                    intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
                    startActivity(intent)

                })
                val snackbarLayout = snackbar.view
                val textView =
                    snackbarLayout.findViewById(R.id.snackbar_text) as TextView
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                    textView.autoSizeMaxTextSize
                }
                snackbar.show()
            }
        }
    }

    /**
     * Shows the download progress message only, because the download itself is started by
     * Methods.downLoad or the view model.
     */
    private fun startDownload() {
        val snackbar = Snackbar.make(
            findViewById<ConstraintLayout>(R.id.displayLayout),
            getString(R.string.download_file_process),
            Snackbar.LENGTH_LONG
        )
        val snackbarLayout = snackbar.view
        val textView = snackbarLayout.findViewById(R.id.snackbar_text) as TextView
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            textView.autoSizeMaxTextSize
        }
        snackbar.show()
    }
}
