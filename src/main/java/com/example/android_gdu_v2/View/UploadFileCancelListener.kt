/*
 * Dialog click handler that ignores both the dialog and the button index.
 */
package com.example.android_gdu_v2.View

import android.content.DialogInterface

internal object UploadFileCancelListener : DialogInterface.OnClickListener {
    override fun onClick(dialog: DialogInterface?, which: Int) {
        // do nothing
    }
}
