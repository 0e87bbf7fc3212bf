package com.example.android_gdu_v2.ViewModel

import com.example.android_gdu_v2.Model.ACSFileContent
import java.util.Comparator

/**
 * Swapped arguments put folders (true) ahead of files (false).
 */
class CloudActivityViewModelSortFileListCompareByDescending2<T> : Comparator<T> {
    override fun compare(a: T, b: T): Int = compareValues((b as ACSFileContent).isFolder, (a as ACSFileContent).isFolder)
}
