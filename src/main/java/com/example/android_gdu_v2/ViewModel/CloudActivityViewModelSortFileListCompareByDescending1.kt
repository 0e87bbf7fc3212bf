package com.example.android_gdu_v2.ViewModel

import com.example.android_gdu_v2.Model.ACSFileContent
import java.util.Comparator

/**
 * Swapping the arguments sorts descending by isFolder, so folders (true) come before files.
 */
class CloudActivityViewModelSortFileListCompareByDescending1<T> : Comparator<T> {
    override fun compare(a: T, b: T): Int = compareValues((b as ACSFileContent).isFolder, (a as ACSFileContent).isFolder)
}
