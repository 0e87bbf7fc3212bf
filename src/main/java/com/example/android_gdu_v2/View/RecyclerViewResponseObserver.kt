/*
 * An observer that stores each emitted file list in a shared Ref.ObjectRef, so whoever holds that
 * ref can read the latest list.
 */
package com.example.android_gdu_v2.View

import androidx.lifecycle.Observer
import com.example.android_gdu_v2.Model.ACSFileContent
import kotlin.jvm.internal.Ref

/** 把最新的文件列表存入 response 的 Observer。 */
class RecyclerViewResponseObserver<T>(private val response: Ref.ObjectRef<ArrayList<ACSFileContent>>) :
    Observer<ArrayList<ACSFileContent>> {
    override fun onChanged(t: ArrayList<ACSFileContent>) {
        // The list reference itself is stored, not a copy, and each emission replaces the previous
        // one.
        response.element = t
    }
}
