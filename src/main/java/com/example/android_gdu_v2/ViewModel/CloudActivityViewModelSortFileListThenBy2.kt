package com.example.android_gdu_v2.ViewModel

import com.example.android_gdu_v2.Model.ACSFileContent
import java.util.Comparator

/**
 * Ties in thenBy are broken by ascending updated_at; a null sorts first.
 */
class CloudActivityViewModelSortFileListThenBy2<T>(private val thenBy: Comparator<T>) : Comparator<T> {
    override fun compare(a: T, b: T): Int = thenBy.compare(a, b).let { if (it == 0) compareValues((a as ACSFileContent).updated_at, (b as ACSFileContent).updated_at) else it }
}
