package com.example.android_gdu_v2.View

import android.view.View
import android.widget.PopupMenu

/** 文件夾更多按鈕的 Listener，只是讓 Popup Menu 跳出來而已。 */
class FolderPopupClickListener(private val folderPopupMenu: PopupMenu) : View.OnClickListener {
    override fun onClick(view: View) {
        // Only shows the menu; its items are handled by the menu's own listener.
        folderPopupMenu.show()
    }
}
