/*
 * Declares the operations an executor delegates to: run requests, store and return data.
 */
package com.example.android_gdu_v2.james.service

interface AppService {

    // 若有需要，在這裡包 log

    fun execute(requestType: Int) : Boolean
    fun setServiceData(data: Any)
    fun getServiceData(): Any?
}
