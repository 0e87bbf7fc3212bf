/*
 * Orders files so folders come before non-folders.
 */
package com.example.android_gdu_v2.ViewModel

import com.example.android_gdu_v2.Model.ACSFileContent
import java.util.Comparator

class FolderFirstComparator : Comparator<ACSFileContent> {
    /**
     * Arguments are swapped so true sorts first: folder a, file b gives compareValues(false,
     * true), which is negative.
     */
    override fun compare(a: ACSFileContent, b: ACSFileContent): Int = compareValues(b.isFolder, a.isFolder)
}
