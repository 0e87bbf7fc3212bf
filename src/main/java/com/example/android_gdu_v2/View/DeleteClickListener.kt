/*
 * Asks for confirmation before deleting a file picked from a bottom sheet. Clicking builds an
 * alert dialog. Its delete button closes the sheet, shows a delete hud and hands the file to the
 * view model's deleteFile with operateResponse as callback. Its cancel button only closes the
 * sheet, so the sheet stays open until one of the two is chosen.
 */
package com.example.android_gdu_v2.View

import android.app.AlertDialog
import android.view.View

import com.example.android_gdu_v2.HudLabel
import com.example.android_gdu_v2.Methods
import com.example.android_gdu_v2.Model.ACSFileContent
import com.example.android_gdu_v2.R
import com.google.android.material.bottomsheet.BottomSheetDialog

class DeleteClickListener(private val activity: CloudActivity, private val dialog: BottomSheetDialog, private val response: ACSFileContent) : View.OnClickListener {
    override fun onClick(view: View?) {
        val builder = AlertDialog.Builder(activity)
        builder.setTitle(activity.getString(R.string.common_ask_sure))
        builder.setMessage(R.string.delete_file_hint2)
        builder.setPositiveButton(R.string.action_delete) { _, _ ->
            dialog.dismiss()
            val hud = Methods.createHud(activity, HudLabel.DeleteFileStart)
            // The hud is passed along for the callback side to finish, because this listener never
            // removes it.
            activity.viewModel.deleteFile(response, activity::operateResponse, hud)
        }
        builder.setNegativeButton(R.string.common_cancel) { _, _ ->
            dialog.dismiss()
        }
        val alertDialog = builder.create()
        alertDialog?.show()
    }
}
