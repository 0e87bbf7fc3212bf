/*
 * Declares one factory method that hands callers an AppExecutor.
 */
package com.example.android_gdu_v2.james.injector

import com.example.android_gdu_v2.james.executor.AppExecutor

interface AppInjector {
    fun getAppExecutor():AppExecutor
}
