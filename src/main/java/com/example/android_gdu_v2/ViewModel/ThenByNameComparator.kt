package com.example.android_gdu_v2.ViewModel

import com.example.android_gdu_v2.Model.ACSFileContent
import java.util.Comparator

/**
 * Only on a tie from first does it fall back to ascending lower-cased name; null names throw.
 */
class ThenByNameComparator(private val first: Comparator<ACSFileContent>) : Comparator<ACSFileContent> {
    override fun compare(a: ACSFileContent, b: ACSFileContent): Int = first.compare(a, b).let { if (it == 0) compareValues(a.name.toLowerCase(), b.name.toLowerCase()) else it }
}
