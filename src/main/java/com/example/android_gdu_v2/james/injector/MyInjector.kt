/*
 * Each call builds a new MyExecutor around a fresh MyService, so executors returned by separate
 * calls share no state.
 */
package com.example.android_gdu_v2.james.injector

import com.example.android_gdu_v2.james.executor.AppExecutor
import com.example.android_gdu_v2.james.executor.MyExecutor
import com.example.android_gdu_v2.james.service.MyService

class MyInjector : AppInjector {
    override fun getAppExecutor(): AppExecutor {
        return MyExecutor(MyService())
    }
}
