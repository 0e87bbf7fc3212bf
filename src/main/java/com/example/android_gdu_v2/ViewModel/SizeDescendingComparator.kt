package com.example.android_gdu_v2.ViewModel

import com.example.android_gdu_v2.Model.ACSFileContent
import java.util.Comparator

/**
 * Descending by size; with arguments swapped, a null size sorts last.
 */
class SizeDescendingComparator : Comparator<ACSFileContent> {
    override fun compare(a: ACSFileContent, b: ACSFileContent): Int = compareValues(b.size, a.size)
}
