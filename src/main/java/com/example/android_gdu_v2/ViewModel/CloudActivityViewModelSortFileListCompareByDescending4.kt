package com.example.android_gdu_v2.ViewModel

import com.example.android_gdu_v2.Model.ACSFileContent
import java.util.Comparator

/**
 * Folders first: b is compared to a, which reverses Boolean order.
 */
class CloudActivityViewModelSortFileListCompareByDescending4<T> : Comparator<T> {
    override fun compare(a: T, b: T): Int = compareValues((b as ACSFileContent).isFolder, (a as ACSFileContent).isFolder)
}
