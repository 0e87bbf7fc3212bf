/*
 * Handles the create-folder option in the bottom sheet. On click it closes the sheet, inflates the
 * layout that holds the name field and shows a themed AlertDialog. The create button hands that
 * field and this listener to CreateFolderClickListener, and cancel goes to
 * CreateFolderCancelListener.
 */
package com.example.android_gdu_v2.View

import android.view.LayoutInflater
import android.view.View
import android.widget.EditText
import com.example.android_gdu_v2.R
import com.google.android.material.bottomsheet.BottomSheetDialog

/** 創建文件夾選項的點擊事件 Listener，關閉選項 Dialog 並顯示輸入新文件夾名字的對話框。 */
class CreateFolderOptionClickListener(
    val activity: CloudActivity,
    private val dialog: BottomSheetDialog,
) : View.OnClickListener {
    override fun onClick(view: View) {
        // The sheet is dismissed before the name dialog is built, so the two dialogs are never
        // shown together.
        dialog.dismiss()
        // 創建 EditText View
        val createFolderView =
            LayoutInflater.from(activity)
                .inflate(R.layout.dialog_create_folder, null)
        // 顯示創建文件夾對話框
        val newFolderName = createFolderView.findViewById<EditText>(R.id.newFolderName)
        // The same EditText instance is given to the positive-button listener, so that listener
        // reads whatever text the field holds when the button is pressed.
        val alertDialog =
            androidx.appcompat.app.AlertDialog.Builder(activity, R.style.AlertDialogTheme)
                .setTitle(activity.getString(R.string.action_create_folder))
                .setView(createFolderView)
                .setPositiveButton(
                    activity.getString(R.string.common_create),
                    CreateFolderClickListener(this, newFolderName),
                )
                .setNegativeButton(
                    activity.getString(R.string.common_cancel),
                    CreateFolderCancelListener
                )
        alertDialog.show()
    }
}
