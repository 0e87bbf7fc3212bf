/*
 * Orders files by name, ignoring letter case.
 */
package com.example.android_gdu_v2.ViewModel

import com.example.android_gdu_v2.Model.ACSFileContent
import java.util.Comparator

class NameComparator : Comparator<ACSFileContent> {
    /**
     * Lowercasing puts "apple" before "Photo", whereas a plain comparison would put "Photo" first
     * because 'P' < 'a'.
     */
    override fun compare(a: ACSFileContent, b: ACSFileContent): Int = compareValues(a.name.toLowerCase(), b.name.toLowerCase())
}
