/*
 * Opens a rename dialog for a file picked from a bottom sheet. Clicking closes the sheet at once,
 * inflates the rename layout, fills its text field with the current name and shows an alert
 * dialog. Confirm creates a hud. If the trimmed text is not empty, it then calls the view model's
 * renameFile with renameFinish as callback. Otherwise the hud is removed right away with no
 * message. Cancel runs no code of its own.
 */
package com.example.android_gdu_v2.View

import android.view.LayoutInflater
import android.view.View
import android.widget.EditText

import androidx.appcompat.app.AlertDialog

import com.example.android_gdu_v2.HudLabel
import com.example.android_gdu_v2.HudType
import com.example.android_gdu_v2.Methods
import com.example.android_gdu_v2.Model.ACSFileContent
import com.example.android_gdu_v2.R
import com.google.android.material.bottomsheet.BottomSheetDialog

class RenameClickListener(private val activity: CloudActivity, private val dialog: BottomSheetDialog, private val response: ACSFileContent) : View.OnClickListener {
    override fun onClick(view: View?) {
        dialog.dismiss()
        // A null parent is used because setView below supplies the dialog's own container.
        val dialogView = LayoutInflater.from(activity).inflate(R.layout.dialog_rename, null)
        val newFileName = dialogView.findViewById<EditText>(R.id.newFileName)
        newFileName.setText(response.name)

        AlertDialog.Builder(activity, R.style.AlertDialogTheme)
                .setTitle(activity.getString(R.string.action_rename))
                .setView(dialogView)
                .setPositiveButton(activity.getString(R.string.common_confirm)) { _, _ ->
                    val hud = Methods.createHud(activity, HudLabel.RenameFileStart)
                    // Only the emptiness test uses trimming: "  " is rejected, but " a " is sent
                    // as " a " with its spaces intact.
                    if (newFileName.text.toString().trim() != "") {
                        activity.viewModel.renameFile(response, newFileName.text.toString(), activity::renameFinish, hud)
                    }
                    else {
                        // The hud was already created before the check, so the blank case must
                        // remove it with no result label.
                        Methods.removeHud(hud, activity, HudType.None, HudLabel.None)
                    }
                }
                .setNegativeButton(activity.getString(R.string.common_cancel)) { _, _ ->
                }
                .show()
    }
}
