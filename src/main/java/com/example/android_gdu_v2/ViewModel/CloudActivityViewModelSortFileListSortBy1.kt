package com.example.android_gdu_v2.ViewModel

import com.example.android_gdu_v2.Model.ACSFileContent
import java.util.Comparator

/**
 * Case-insensitive ascending by name; a null name throws NullPointerException.
 */
class CloudActivityViewModelSortFileListSortBy1<T> : Comparator<T> {
    override fun compare(a: T, b: T): Int = compareValues((a as ACSFileContent).name!!.toLowerCase(), (b as ACSFileContent).name!!.toLowerCase())
}
