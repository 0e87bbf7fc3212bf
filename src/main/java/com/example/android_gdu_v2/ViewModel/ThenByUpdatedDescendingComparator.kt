package com.example.android_gdu_v2.ViewModel

import com.example.android_gdu_v2.Model.ACSFileContent
import java.util.Comparator

/**
 * On a tie, newer updated_at comes first because the arguments are swapped; a null sorts last.
 */
class ThenByUpdatedDescendingComparator(private val first: Comparator<ACSFileContent>) : Comparator<ACSFileContent> {
    override fun compare(a: ACSFileContent, b: ACSFileContent): Int = first.compare(a, b).let { if (it == 0) compareValues(b.updated_at, a.updated_at) else it }
}
