/*
 * Handles confirming a new folder name. If the folder level list is below the depth cap, it shows
 * a progress hud and asks the owner activity's view model to create a folder named by the edit
 * text. The progress bar, the operateResponse callback and the hud go with that request so the
 * view model side can report back. Otherwise a temporary failure hud is shown and nothing is
 * requested.
 */
package com.example.android_gdu_v2.View

import android.content.DialogInterface
import android.widget.EditText
import android.widget.ProgressBar

import com.example.android_gdu_v2.Constants
import com.example.android_gdu_v2.HudLabel
import com.example.android_gdu_v2.HudType
import com.example.android_gdu_v2.Methods
import com.example.android_gdu_v2.R

class CreateFolderClickListener(private val owner: CreateFolderOptionClickListener, private val editText: EditText) : DialogInterface.OnClickListener {
    override fun onClick(di: DialogInterface?, i: Int) {
        // Folder nesting depth is capped; refuse to go deeper
        if (Constants.GOOGLE_FOLDER_LEVEL.size >= 21) {
            // This branch runs at 21 or more entries, while at 20 the create request still goes
            // out.
            Methods.showTempHud(owner.activity, HudType.Fail, HudLabel.CreateFolderLimit)
        }
        else {
            val hud = Methods.createHud(owner.activity, HudLabel.CreateFolderStart)
            owner.activity.viewModel.createFolder(editText.text.toString(), owner.activity.findViewById<ProgressBar>(R.id.mProgressBar), owner.activity::operateResponse, hud)
        }
    }
}
