/*
 * Orders files by size, smallest first.
 */
package com.example.android_gdu_v2.ViewModel

import com.example.android_gdu_v2.Model.ACSFileContent
import java.util.Comparator

class SizeComparator : Comparator<ACSFileContent> {
    /**
     * Equal sizes compare as 0, so their relative order depends on the sort used.
     */
    override fun compare(a: ACSFileContent, b: ACSFileContent): Int = compareValues(a.size, b.size)
}
