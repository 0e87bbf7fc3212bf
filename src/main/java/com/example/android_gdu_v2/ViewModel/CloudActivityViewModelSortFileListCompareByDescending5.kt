package com.example.android_gdu_v2.ViewModel

import com.example.android_gdu_v2.Model.ACSFileContent
import java.util.Comparator

/**
 * Reversed argument order makes folders (true) sort before files.
 */
class CloudActivityViewModelSortFileListCompareByDescending5<T> : Comparator<T> {
    override fun compare(a: T, b: T): Int = compareValues((b as ACSFileContent).isFolder, (a as ACSFileContent).isFolder)
}
