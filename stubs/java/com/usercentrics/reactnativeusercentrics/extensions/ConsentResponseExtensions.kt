// Stand-in for the React Native Usercentrics wrapper's response conversion (not served in this form): the banner's
// answer as the map that JavaScript receives.
package com.usercentrics.reactnativeusercentrics.extensions

import com.facebook.react.bridge.Arguments
import com.facebook.react.bridge.WritableMap
import com.usercentrics.sdk.UsercentricsConsentUserResponse

/**
 * Omits the consents list that the wrapper's map also carries.
 */
fun UsercentricsConsentUserResponse.toWritableMap(): WritableMap = Arguments.createMap().apply {
    putString("userInteraction", userInteraction.name)
    putString("controllerId", controllerId)
}
