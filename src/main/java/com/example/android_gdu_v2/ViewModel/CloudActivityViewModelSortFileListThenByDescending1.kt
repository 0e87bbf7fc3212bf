package com.example.android_gdu_v2.ViewModel

import com.example.android_gdu_v2.Model.ACSFileContent
import java.util.Comparator

/**
 * On a tie from the first comparator, names sort descending, case-insensitively, because b comes
 * first.
 */
class CloudActivityViewModelSortFileListThenByDescending1<T>(private val thenByDescending: Comparator<T>) : Comparator<T> {
    override fun compare(a: T, b: T): Int = thenByDescending.compare(a, b).let { if (it == 0) compareValues((b as ACSFileContent).name!!.toLowerCase(), (a as ACSFileContent).name!!.toLowerCase()) else it }
}
