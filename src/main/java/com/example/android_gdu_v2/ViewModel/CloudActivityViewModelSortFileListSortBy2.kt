package com.example.android_gdu_v2.ViewModel

import com.example.android_gdu_v2.Model.ACSFileContent
import java.util.Comparator

/**
 * Ascending by lower-cased name, so "b" and "B" compare equal; null names throw.
 */
class CloudActivityViewModelSortFileListSortBy2<T> : Comparator<T> {
    override fun compare(a: T, b: T): Int = compareValues((a as ACSFileContent).name!!.toLowerCase(), (b as ACSFileContent).name!!.toLowerCase())
}
