/*
 * Forwards each executor call to the wrapped service and logs it, substituting fallback values
 * when the service field is null.
 */
package com.example.android_gdu_v2.james.executor

import com.example.android_gdu_v2.Utility.L
import com.example.android_gdu_v2.james.service.AppService

class MyExecutor(service: AppService) : AppExecutor {
    private var service: AppService? = service

    /**
     * Returns the service's result, or true when the service field is null.
     */
    override fun executeTask(requestType: Int): Boolean {
        L.d(L.TAG + "MyExecutor executeTask()")

        // 應該先確定service不是空的
        return service?.execute(requestType) ?: true
    }

    override fun setData(data: Any) {
        L.d("MyExecutor setData()")
        if(service!=null){
            service?.setServiceData(data)
        }else{
            L.d(L.TAG+"MyExecutor setData() failed, service = null")
        }
    }

    /**
     * Returns the service data, or the string "No data" when either the service or its data is
     * null.
     */
    override fun getData(): Any? {
        L.d(L.TAG + "MyExecutor getData()")
        // 檢查 service 是否為 null
        return service?.getServiceData().takeIf { it != null } ?: "No data"
    }
}
