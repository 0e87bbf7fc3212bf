/*
 * Opens the share screen for a file picked from a bottom sheet. Clicking closes the sheet, shows a
 * hud and launches a coroutine. If fileShareStatus is already 1, the file's stored share code goes
 * straight to ShareFileActivity. Otherwise changeFileShare is called, and on success its returned
 * token is used instead, while on failure the hud ends with a fail label. Both success paths put
 * the same extras and start the activity expecting a FROM_SHARED_LINK result.
 */
package com.example.android_gdu_v2.View

import android.content.Intent
import android.view.View

import com.example.android_gdu_v2.Constants
import com.example.android_gdu_v2.HudLabel
import com.example.android_gdu_v2.HudType
import com.example.android_gdu_v2.Methods
import com.example.android_gdu_v2.Model.ACSFileContent
import com.google.android.material.bottomsheet.BottomSheetDialog

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch

class ShareClickListener(private val activity: CloudActivity, private val dialog: BottomSheetDialog, private val response: ACSFileContent) : View.OnClickListener {
    override fun onClick(view: View?) {
        dialog.dismiss()
        val hud = Methods.createHud(activity, HudLabel.GetShareLinkStart)
        // Dispatchers.Main keeps the hud removal and startActivityForResult on the UI thread.
        CoroutineScope(Dispatchers.Main).launch {
            if (response.fileShareStatus == 1) {
                Methods.removeHud(hud, activity, HudType.None, HudLabel.None)
                val intent = Intent(activity, ShareFileActivity::class.java)
                intent.putExtra("fileName", response.name)
                if (response.isFolder) {
                    // Folders carry the fixed marker "Folder" in picUrl rather than a thumbnail
                    // link.
                    intent.putExtra("picUrl", "Folder")
                }
                else {
                    intent.putExtra("picUrl", response.thumbnailLink)
                }
                intent.putExtra("shareToken", response.fileShareCode)
                intent.putExtra("fileId", response.id)
                activity.startActivityForResult(intent, Constants.FROM_SHARED_LINK)
            }
            else {
                // Passing 1 asks for share status 1, the same value checked above to mean already
                // shared. The result splits into a success flag and the token to use.
                val (success, shareToken) = activity.viewModel.changeFileShare(response.id, 1)
                if (success) {
                    Methods.removeHud(hud, activity, HudType.None, HudLabel.None)
                    val intent = Intent(activity, ShareFileActivity::class.java)
                    intent.putExtra("fileName", response.name)
                    if (response.isFolder) {
                        intent.putExtra("picUrl", "Folder")
                    }
                    else {
                        intent.putExtra("picUrl", response.thumbnailLink)
                    }
                    intent.putExtra("shareToken", shareToken)
                    intent.putExtra("fileId", response.id)
                    activity.startActivityForResult(intent, Constants.FROM_SHARED_LINK)
                }
                else {
                    Methods.removeHud(hud, activity, HudType.Fail, HudLabel.GetShareLinkFail)
                }
            }
        }
    }
}
