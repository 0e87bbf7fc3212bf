/*
 * Button click handler that runs no code, kept as a single shared object.
 */
package com.example.android_gdu_v2.View

import android.content.DialogInterface

object CreateFolderCancelListener : DialogInterface.OnClickListener {
    override fun onClick(di: DialogInterface?, i: Int) {

    }
}
