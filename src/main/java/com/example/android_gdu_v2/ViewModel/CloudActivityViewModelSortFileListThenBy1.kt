package com.example.android_gdu_v2.ViewModel

import com.example.android_gdu_v2.Model.ACSFileContent
import java.util.Comparator

/**
 * Only on a tie from thenBy does it fall back to ascending lower-cased name; null names throw.
 */
class CloudActivityViewModelSortFileListThenBy1<T>(private val thenBy: Comparator<T>) : Comparator<T> {
    override fun compare(a: T, b: T): Int = thenBy.compare(a, b).let { if (it == 0) compareValues((a as ACSFileContent).name!!.toLowerCase(), (b as ACSFileContent).name!!.toLowerCase()) else it }
}
