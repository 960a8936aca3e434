/*
 * Implements UsercentricsProxy by forwarding calls to the Usercentrics SDK's static entry points
 * and to UsercentricsBanner. Banner results are turned into React promise values.
 */
package com.usercentrics.reactnativeusercentrics.api

import android.app.Activity
import android.content.Context

import com.facebook.react.bridge.Promise
import com.usercentrics.reactnativeusercentrics.extensions.toWritableMap
import com.usercentrics.sdk.BannerSettings
import com.usercentrics.sdk.Usercentrics
import com.usercentrics.sdk.UsercentricsBanner
import com.usercentrics.sdk.UsercentricsOptions
import com.usercentrics.sdk.UsercentricsReadyStatus
import com.usercentrics.sdk.UsercentricsSDK
import com.usercentrics.sdk.errors.UsercentricsError

class UsercentricsProxyImpl : UsercentricsProxy {

    override fun getInstance(): UsercentricsSDK {
        return Usercentrics.getInstance()
    }

    override fun initialize(context: Context, options: UsercentricsOptions) {
        try {
           // Initialization errors are printed and swallowed, so the caller gets no failure signal
           // here. Readiness is reported separately through isReady's callbacks.
           Usercentrics.initialize(context = context, options = options);
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    override fun isReady(
        onSuccess: (UsercentricsReadyStatus) -> Unit,
        onFailure: (UsercentricsError) -> Unit
    ) {
        return Usercentrics.isReady(onSuccess, onFailure)
    }

    override fun showFirstLayer(activity: Activity, bannerSettings: BannerSettings?, promise: Promise) {
        // A new banner is built on each call. The promise resolves with the response converted to
        // a WritableMap, or with null when the response is null, and this method itself never
        // rejects it.
        val banner = UsercentricsBanner(activity, bannerSettings)
        banner.showFirstLayer { response ->
            promise.resolve(response?.toWritableMap())
        }
    }

    override fun showSecondLayer(activity: Activity, bannerSettings: BannerSettings?, promise: Promise) {
        val banner = UsercentricsBanner(activity, bannerSettings)
        banner.showSecondLayer { response ->
            promise.resolve(response?.toWritableMap())
        }
    }
}
