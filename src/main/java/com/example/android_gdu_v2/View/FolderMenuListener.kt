/*
 * Handles the current folder's popup menu by item id. Item 0 creates a share link and then opens
 * ShareFileActivity, item 1 renames the folder and item 2 deletes it after a confirmation. The
 * network work is delegated to activity.viewModel. Progress huds are created here and are either
 * removed here or handed on to the view model call.
 */
package com.example.android_gdu_v2.View

import android.app.AlertDialog
import android.content.DialogInterface
import android.content.Intent
import android.view.LayoutInflater
import android.view.MenuItem
import android.widget.EditText
import android.widget.PopupMenu
import android.widget.TextView
import com.example.android_gdu_v2.Constants
import com.example.android_gdu_v2.HudLabel
import com.example.android_gdu_v2.HudType
import com.example.android_gdu_v2.Methods
import com.example.android_gdu_v2.R
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch

/** 當前文件夾的 Popup Menu 的功能，目前共有分享、修改名字、刪除三項功能。 */
class FolderMenuListener(private val activity: CloudActivity) : PopupMenu.OnMenuItemClickListener {
    /**
     * Ids other than 0, 1 and 2 fall through with no action, and false is returned for every item.
     */
    override fun onMenuItemClick(item: MenuItem): Boolean {
        when (item.itemId) {
            0 -> {
                // 這個 hud 會在取得分享連結期間顯示，完成後才會移除
                val hud = Methods.createHud(activity, HudLabel.GetShareLinkStart)
                // 首先進行生成分享連結的動作，因為底下會要等到分享連結生成結束，才會進行頁面跳轉的動作。
                val coroutineScope = CoroutineScope(Dispatchers.Main)
                // The coroutine runs on the Main dispatcher, so the suspend call can wait for the
                // link while the code after it still touches the hud and starts the activity on
                // the UI thread.
                coroutineScope.launch {
                    // The returned pair is destructured into a success flag and the share token
                    // that is passed to the next screen.
                    val (isGetShareLinkSuccess, shareToken) =
                        activity.viewModel.changeFileShare(Constants.GOOGLE_CURRENT_FOLDER_ID, 1)
                    // ShareFileActivity is only opened once the share link has been generated
                    // successfully.
                    if (isGetShareLinkSuccess) {
                        // The hud is removed with no type or label, so no success message is shown
                        // before the screen changes.
                        Methods.removeHud(hud, activity, HudType.None, HudLabel.None)
                        // 使用 Intent 來跳轉到 ShareFileActivity，並把相關的參數放進去。
                        val intent = Intent(activity, ShareFileActivity::class.java)
                        intent.putExtra(
                            "fileName",
                            activity.viewModel.CURRENT_FOLDER_NAME().value,
                        )
                        // For a folder, the literal "Folder" is sent in place of a picture URL.
                        intent.putExtra(
                            "picUrl",
                            "Folder",
                        )
                        intent.putExtra(
                            "shareToken",
                            shareToken,
                        )
                        // The id comes from Constants.GOOGLE_CURRENT_FOLDER_ID, the same id that
                        // was just shared.
                        intent.putExtra(
                            "fileId",
                            Constants.GOOGLE_CURRENT_FOLDER_ID,
                        )
                        activity.startActivity(intent)
                    } else {
                        // On failure the hud switches to the share-link failure message and no
                        // navigation happens.
                        Methods.removeHud(hud, activity, HudType.Fail, HudLabel.GetShareLinkFail)
                    }
                }
            }
            1 -> {
                // 顯示更改文件夾名字的 EditText 對話框
                val renameFolderView =
                    LayoutInflater.from(activity).inflate(R.layout.dialog_rename, null)
                val newFileName = renameFolderView.findViewById<EditText>(R.id.newFileName)
                // The current name is read from the activity's folderTitleName view and prefilled
                // into the field.
                val folderName = activity.findViewById<TextView>(R.id.folderTitleName)
                newFileName.setText(folderName.text)
                val alertDialog =
                    androidx.appcompat.app.AlertDialog.Builder(activity, R.style.AlertDialogTheme)
                        .setTitle(activity.getString(R.string.rename_file_title))
                        .setView(renameFolderView)
                        .setPositiveButton(activity.getString(R.string.common_confirm)) { _, _ ->
                            val hud = Methods.createHud(activity, HudLabel.RenameFolderStart)
                            // 名字去掉前後空白後不為空才進行改名
                            if (newFileName.text.trim().isNotEmpty()) {
                                // The text is sent as typed, untrimmed. The hud is passed along
                                // rather than removed here.
                                activity.viewModel.renameFolder(
                                    newFileName.text.toString(),
                                    activity,
                                    hud,
                                )
                            } else {
                                // For a blank or whitespace-only name, the hud is removed silently
                                // and no rename is requested.
                                Methods.removeHud(hud, activity, HudType.None, HudLabel.None)
                            }
                        }
                        .setNegativeButton(activity.getString(R.string.common_cancel)) { _, _ -> }
                alertDialog.show()
            }
            2 -> {
                //　創建刪除文件夾　Dialog，刪除完成後回到上一頁。
                val deleteDialog = AlertDialog.Builder(activity)
                deleteDialog.setTitle(activity.getString(R.string.common_ask_sure))
                deleteDialog.setMessage(R.string.delete_file_hint2)
                deleteDialog.setPositiveButton(
                    R.string.action_delete,
                    DialogInterface.OnClickListener { _, _ ->
                        activity.viewModel.deleteFolder(activity::lastPage, activity)
                        // 判断是否要顯示 Banner
                        activity.judgeBanner()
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
        return false
    }
}
