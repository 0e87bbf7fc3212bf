/*
 * Logs each call; execute returns false for every request type, and setServiceData ignores its
 * argument.
 */
package com.example.android_gdu_v2.james.service

import com.example.android_gdu_v2.Utility.L

public class MyService: AppService{
    override fun execute(requestType:Int): Boolean {
        L.d(L.TAG+"MyService execute()")
        return false
    }

    override fun setServiceData(data: Any) {
        L.d(L.TAG+"MyService setServiceData()")
    }

    override fun getServiceData(): Any? {
        L.d(L.TAG+"MyService getServiceData()")
        // The value is non-null, so MyExecutor.getData returns it instead of its fallback.
        return ""
    }
}
