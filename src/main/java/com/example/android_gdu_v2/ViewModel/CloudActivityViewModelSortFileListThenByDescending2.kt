package com.example.android_gdu_v2.ViewModel

import com.example.android_gdu_v2.Model.ACSFileContent
import java.util.Comparator

/**
 * On a tie, newer updated_at comes first because the arguments are swapped; a null sorts last.
 */
class CloudActivityViewModelSortFileListThenByDescending2<T>(private val thenByDescending: Comparator<T>) : Comparator<T> {
    override fun compare(a: T, b: T): Int = thenByDescending.compare(a, b).let { if (it == 0) compareValues((b as ACSFileContent).updated_at, (a as ACSFileContent).updated_at) else it }
}
