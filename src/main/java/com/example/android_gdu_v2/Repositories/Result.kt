/*
 * Holds an outcome as either a Success with data or an Error with its exception.
 */
package com.example.android_gdu_v2.Repositories

sealed class Result<out R> {
    data class Success<out T>(val data: T) : Result<T>()
    data class Error(val exception: Exception) : Result<Nothing>()
}
