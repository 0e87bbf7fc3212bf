package com.example.android_gdu_v2.ViewModel

import com.example.android_gdu_v2.Model.ACSFileContent
import java.util.Comparator

/**
 * Descending by size; with arguments swapped, a null size sorts last.
 */
class CloudActivityViewModelSortFileListSortByDescending1<T>() : Comparator<T> {
    override fun compare(a: T, b: T): Int = compareValues((b as ACSFileContent).size?.toLong(), (a as ACSFileContent).size?.toLong())
}
