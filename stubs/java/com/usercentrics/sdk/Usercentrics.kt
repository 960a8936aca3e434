// Stand-in for the Usercentrics consent SDK (com.usercentrics.sdk, not served): a plain consent service held in
// memory, with the members that com.usercentrics.reactnativeusercentrics.api.UsercentricsProxyImpl calls.
package com.usercentrics.sdk

import android.content.Context
import com.usercentrics.sdk.errors.UsercentricsError

/** Entry point: one consent service per process, ready once initialized. */
object Usercentrics {
    private var instance: UsercentricsSDK? = null

    fun initialize(context: Context, options: UsercentricsOptions) {
        instance = UsercentricsSDK(context.applicationContext, options)
    }

    fun getInstance(): UsercentricsSDK = instance ?: throw IllegalStateException("Usercentrics is not initialized")

    /**
     * Answers at once from memory. The SDK answers after loading its settings and stored consents.
     */
    fun isReady(onSuccess: (UsercentricsReadyStatus) -> Unit, onFailure: (UsercentricsError) -> Unit) {
        val sdk = instance ?: return onFailure(UsercentricsError("Usercentrics is not initialized"))
        onSuccess(UsercentricsReadyStatus(shouldCollectConsent = sdk.userInteraction == null))
    }
}
