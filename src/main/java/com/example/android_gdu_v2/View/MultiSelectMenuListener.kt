/*
 * Handles the multi-select popup menu, whose only item, id 0, deletes the selected files. A
 * confirmation dialog leads to a coroutine that deletes the selected ids through
 * activity.viewModel. On success it refreshes the list with the activity's sort method, resets the
 * selected count and finishes the hud through the activity. On failure it only shows a failure
 * hud.
 */
package com.example.android_gdu_v2.View

import android.app.AlertDialog
import android.content.DialogInterface
import android.view.MenuItem
import android.widget.PopupMenu
import com.example.android_gdu_v2.HudLabel
import com.example.android_gdu_v2.HudType
import com.example.android_gdu_v2.Methods
import com.example.android_gdu_v2.R
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch

/** 多選功能的 Popup Menu 的功能，目前只有刪除的功能。 */
class MultiSelectMenuListener(private val activity: CloudActivity) : PopupMenu.OnMenuItemClickListener {
    override fun onMenuItemClick(item: MenuItem): Boolean {
        when (item.itemId) {
            // Any other item id does nothing.
            0 -> {
                val deleteDialog = AlertDialog.Builder(activity)
                deleteDialog.setTitle(activity.getString(R.string.common_ask_sure))
                deleteDialog.setMessage(R.string.delete_file_hint2)
                deleteDialog.setPositiveButton(
                    R.string.action_delete,
                    DialogInterface.OnClickListener { _, _ ->
                        val hud = Methods.createHud(activity, HudLabel.DeleteFileStart)
                        // The selected ids are captured before the coroutine starts, so the delete
                        // works on the selection as it stood at confirmation.
                        val selectedFileId = activity.viewModel.getSelectedFileId()
                        // 进行删除选取的文件 / 文件夹的操作
                        val coroutineScope = CoroutineScope(Dispatchers.Main)
                        coroutineScope.launch {
                            val isDeleteSuccess = activity.viewModel.deleteMultiFile(selectedFileId)
                            // On failure the list and the selection count are left unchanged; only
                            // the hud changes to the failure message.
                            if (!isDeleteSuccess) {
                                Methods.removeHud(
                                    hud,
                                    activity,
                                    hudType = HudType.Fail,
                                    HudLabel.DeleteFileFail,
                                )
                            } else {
                                activity.judgeBanner()
                                val sortMethod = activity.sortMethod
                                // The list is reloaded with the activity's current sortMethod, so
                                // the order on screen stays the same after the deletion.
                                activity.viewModel.getFileListThroughACS(sortMethod = sortMethod)
                                // The selected count is reset to 0 because the deleted items can
                                // no longer be selected.
                                activity.viewModel.setSelectedFileCount(0)
                                // The success label and the hud are handed to the activity, which
                                // updates the RecyclerView and the hud together.
                                activity.updateRecyclerViewAndHud(
                                    hudType = HudType.Success,
                                    HudLabel.DeleteFileSuccess,
                                    hud,
                                )
                            }
                        }
                    },
                )
                deleteDialog.setNegativeButton(
                    R.string.common_cancel,
                    DialogInterface.OnClickListener { _, _ ->
                    },
                )
                val dialog = deleteDialog.create()
                dialog?.show()
            }
        }
        // false is returned for every item.
        return false
    }
}
