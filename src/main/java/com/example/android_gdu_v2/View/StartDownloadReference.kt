/*
 * Wraps CloudActivity.startDownload as a zero-argument callable reference object. Invoke casts the
 * bound receiver to CloudActivity and calls it, while name, owner and signature describe that
 * target.
 */
package com.example.android_gdu_v2.View

import kotlin.jvm.functions.Function0
import kotlin.jvm.internal.FunctionReference
import kotlin.reflect.KDeclarationContainer

class StartDownloadReference(activity: CloudActivity): FunctionReference(0, activity), Function0<Unit> {
    override fun getName() = "startDownload"
    override fun getOwner(): KDeclarationContainer = CloudActivity::class
    override fun getSignature() = "startDownload()V"

    override fun invoke() {
        (receiver as CloudActivity).startDownload()
    }
}
