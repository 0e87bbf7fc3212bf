package com.example.android_gdu_v2.ViewModel

import com.example.android_gdu_v2.Model.ACSFileContent
import java.util.Comparator

/**
 * On a tie from the first comparator, names sort descending, case-insensitively, because b comes
 * first.
 */
class ThenByNameDescendingComparator(private val first: Comparator<ACSFileContent>) : Comparator<ACSFileContent> {
    override fun compare(a: ACSFileContent, b: ACSFileContent): Int = first.compare(a, b).let { if (it == 0) compareValues(b.name.toLowerCase(), a.name.toLowerCase()) else it }
}
