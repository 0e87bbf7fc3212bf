/*
 * Declares the contract callers use to run requests and pass data.
 */
package com.example.android_gdu_v2.james.executor

interface AppExecutor {

    // 若有需要，在這裡包 log

    fun executeTask(requestType: Int):Boolean
    fun setData(data: Any)
    fun getData(): Any?
}
