package com.example.android_gdu_v2.ViewModel

import com.example.android_gdu_v2.Model.ACSFileContent
import java.util.Comparator

/**
 * Descending on isFolder: true sorts before false, so folders lead.
 */
class CloudActivityViewModelSortFileListCompareByDescending3<T> : Comparator<T> {
    override fun compare(a: T, b: T): Int = compareValues((b as ACSFileContent).isFolder, (a as ACSFileContent).isFolder)
}
