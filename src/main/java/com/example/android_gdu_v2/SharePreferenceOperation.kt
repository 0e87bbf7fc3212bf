/*
 * Thin wrappers that read, write and clear string and integer values in private SharedPreferences
 * files, where field names the file and key the entry within it. Writes use apply, so they are
 * stored asynchronously.
 */
package com.example.android_gdu_v2

import android.content.Context

object SharePreferenceOperation {
    //----------- Get SharedPreference ------------//
    fun getSharedPreference(context: Context, field: String, key: String): String? {
        val spf = context.getSharedPreferences(field, Context.MODE_PRIVATE)
        // Returns null when the key is missing.
        return spf?.getString(key, null)
    }

    fun getIntSharedPreference(context: Context, field: String, key: String): Int? {
        val spf = context.getSharedPreferences(field, Context.MODE_PRIVATE)
        // Returns 404 when the key is missing, so a stored 404 cannot be told apart from no value.
        return spf?.getInt(key, 404)
    }



    //----------- Write SharedPreference ------------//
    fun writeSharedPreference(context: Context, field: String, key: String, value: String): Boolean {
        val spf = context.getSharedPreferences(field, Context.MODE_PRIVATE)
        if (spf != null) {
            spf.edit()
                .putString(key, value)
                .apply()
            // True means only that the edit was queued by apply, not that it reached disk.
            return true
        }
        return false
    }

    fun writeSharedPreference(context: Context, field: String, key: String, value: Int): Boolean {
        val spf = context.getSharedPreferences(field, Context.MODE_PRIVATE)
        if (spf != null) {
            spf.edit()
                .putInt(key, value)
                .apply()
            return true
        }
        return false
    }


    //----------- Clear SharedPreference ------------//
    fun clearSharedPreference(context: Context, field: String) {
        val spf = context.getSharedPreferences(field, Context.MODE_PRIVATE)
        // Removes every key in the named file, leaving other files untouched.
        spf.edit().clear().apply()
    }
}
