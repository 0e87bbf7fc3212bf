/*
 * Wraps CloudActivity.requestPermission as a one-argument callable reference object. Invoke casts
 * the bound receiver back to CloudActivity and forwards the file to it. The name, owner and
 * signature overrides describe that target for reflection.
 */
package com.example.android_gdu_v2.View

import com.example.android_gdu_v2.Model.ACSFileContent

import kotlin.jvm.functions.Function1
import kotlin.jvm.internal.FunctionReference
import kotlin.reflect.KDeclarationContainer

class RequestPermissionReference(activity: CloudActivity): FunctionReference(1, activity), Function1<ACSFileContent, Unit> {
    override fun getName() = "requestPermission"
    override fun getOwner(): KDeclarationContainer = CloudActivity::class
    override fun getSignature() = "requestPermission(Lcom/example/android_gdu_v2/Model/ACSFileContent;)V"

    override fun invoke(p1: ACSFileContent) {
        (receiver as CloudActivity).requestPermission(p1)
    }
}
