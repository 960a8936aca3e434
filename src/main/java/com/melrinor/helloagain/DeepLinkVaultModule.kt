/*
 * Gives JavaScript one-shot access to a pending deep link stored in a private SharedPreferences
 * file. consumePendingDeepLink reads the URL and its capture time, wipes the file, and resolves
 * the URL only while it is fresh. Both methods reject with "deeplink_vault_error" on any
 * exception.
 */
package com.melrinor.helloagain

import android.content.Context
import android.content.SharedPreferences

import com.facebook.react.bridge.Promise
import com.facebook.react.bridge.ReactApplicationContext
import com.facebook.react.bridge.ReactContextBaseJavaModule
import com.facebook.react.bridge.ReactMethod

class DeepLinkVaultModule(reactContext: ReactApplicationContext) :
    ReactContextBaseJavaModule(reactContext) {

    override fun getName(): String = "DeepLinkVaultModule"

    private fun getPrefs(): SharedPreferences =
        reactApplicationContext.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE)

    @ReactMethod
    fun consumePendingDeepLink(maxAgeMs: Double, promise: Promise) {
        try {
            val prefs = getPrefs()
            val url = prefs.getString(KEY_URL, null)
            // A missing timestamp reads as 0, which makes the age equal to the current epoch time,
            // so such a URL passes only an enormous maxAgeMs.
            val capturedAt = prefs.getLong(KEY_CAPTURED_AT, 0L)
            // Đọc là consume — dù hợp lệ hay hết hạn, dọn sạch vault.
            prefs.edit().clear().apply()

            if (url.isNullOrEmpty()) {
                promise.resolve(null)
                return
            }

            val age = System.currentTimeMillis() - capturedAt
            // maxAgeMs is truncated, so 5000.9 allows ages 0 through 5000 inclusive. A capture
            // time in the future gives a negative age and resolves null.
            promise.resolve(if (age in 0..maxAgeMs.toLong()) url else null)
        } catch (e: Exception) {
            promise.reject("deeplink_vault_error", e)
        }
    }

    @ReactMethod
    fun clear(promise: Promise) {
        try {
            getPrefs().edit().clear().apply()
            promise.resolve(null)
        } catch (e: Exception) {
            promise.reject("deeplink_vault_error", e)
        }
    }

    companion object {
        private const val PREFS_NAME = "helloagain_deeplink_vault"
        private const val KEY_URL = "pending_url"
        private const val KEY_CAPTURED_AT = "captured_at"
    }
}
