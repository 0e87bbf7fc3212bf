package com.example.android_gdu_v2.ViewModel

import com.example.android_gdu_v2.Model.ACSFileContent
import java.util.Comparator

/**
 * Ascending by size; compareValues places a null size before any number.
 */
class CloudActivityViewModelSortFileListSortBy3<T> : Comparator<T> {
    override fun compare(a: T, b: T): Int = compareValues((a as ACSFileContent).size?.toLong(), (b as ACSFileContent).size?.toLong())
}
