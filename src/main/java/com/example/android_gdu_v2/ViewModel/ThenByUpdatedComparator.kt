package com.example.android_gdu_v2.ViewModel

import com.example.android_gdu_v2.Model.ACSFileContent
import java.util.Comparator

/**
 * Ties in first are broken by ascending updated_at; a null sorts first.
 */
class ThenByUpdatedComparator(private val first: Comparator<ACSFileContent>) : Comparator<ACSFileContent> {
    override fun compare(a: ACSFileContent, b: ACSFileContent): Int = first.compare(a, b).let { if (it == 0) compareValues(a.updated_at, b.updated_at) else it }
}
