// Stand-in for the React Native Usercentrics wrapper's proxy interface (not served in this form): what
// UsercentricsProxyImpl implements.
package com.usercentrics.reactnativeusercentrics.api

import android.app.Activity
import android.content.Context
import com.facebook.react.bridge.Promise
import com.usercentrics.sdk.BannerSettings
import com.usercentrics.sdk.UsercentricsOptions
import com.usercentrics.sdk.UsercentricsReadyStatus
import com.usercentrics.sdk.UsercentricsSDK
import com.usercentrics.sdk.errors.UsercentricsError

interface UsercentricsProxy {
    fun getInstance(): UsercentricsSDK

    fun initialize(context: Context, options: UsercentricsOptions)

    fun isReady(onSuccess: (UsercentricsReadyStatus) -> Unit, onFailure: (UsercentricsError) -> Unit)

    fun showFirstLayer(activity: Activity, bannerSettings: BannerSettings?, promise: Promise)

    fun showSecondLayer(activity: Activity, bannerSettings: BannerSettings?, promise: Promise)
}
