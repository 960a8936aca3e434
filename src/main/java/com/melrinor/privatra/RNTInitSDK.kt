/*
 * Keeps one process-wide object that starts the Privatra UI SDK, and starts it again only when the
 * chosen app language has changed. setAppLanguage stores "de" or "en". ensureInitPrivatraSDK
 * compares that value with the language used for the last start, then either only registers the
 * layout provider or builds a full BCUiConfig and calls BCUiSdk.initialize. The companion
 * functions read and change state on the stored instance, so they do nothing, or return false or
 * null, until getInstance has run once. Call setAppLanguage before ensureInitPrivatraSDK for a new
 * language to take effect.
 */
package com.melrinor.privatra

import android.app.Application
import android.graphics.Color
import android.net.Uri
import at.privatra.sdk.bluecodesdk.public_.BCUiSdk
import at.privatra.sdk.bluecodesdk.public_.models.BCUiConfig
import at.privatra.sdk.bluecodesdk.public_.models.BCUiCustomLegalTheme
import at.privatra.sdk.bluecodesdk.public_.models.BCUiEnvironment
import at.privatra.sdk.bluecodesdk.public_.models.BCUiLanguage
import at.privatra.sdk.bluecodesdk.public_.provider.BCUiCustomLayoutProvider
import at.privatra.sdk.token.BCDomain

class RNTInitSDK private constructor(private val application: Application) {

    /**
     * Set only after BCUiSdk.initialize has returned; read from outside through isInitialized.
     */
    private var isPrivatraInitialized = false
    private var isSdkVisible = false
    /**
     * Starts as "de", so the first start uses German when no language has been set.
     */
    private var appLanguage: String? = "de"
    /**
     * Stays null until the first start, so the first ensureInitPrivatraSDK call never takes the
     * early return.
     */
    private var initializedLanguage: String? = null

    /**
     * Any value other than "de" or "en", null included, is ignored and the previous language kept;
     * "fr" after "en" leaves "en".
     */
    fun setAppLanguage(language: String?) {
        if (language != "de" && language != "en") return
        appLanguage = language
    }

    companion object {
        fun isInitialized(): Boolean {
            return instance?.isPrivatraInitialized ?: false
        }
        @Volatile
        private var instance: RNTInitSDK? = null
        fun getInstance(application: Application): RNTInitSDK {
            return instance ?: synchronized(this) {
                instance ?: RNTInitSDK(application).also {
                    instance = it
                }
            }
        }

        fun setUrlScheme(deepLink: String?) {
            BCUiSdk.setUrlScheme(deepLink)
        }

        /**
         * Returns null rather than false while no instance exists.
         */
        fun checkIfVisible(): Boolean? {
            return instance?.isSdkVisible
        }

        fun PrivatraVisible() {
            instance?.isSdkVisible = true
        }

        fun PrivatraNotVisible() {
            instance?.isSdkVisible = false
        }
    }

    /**
     * When the SDK is already running with the same language, this only registers a non-null
     * provider and skips initialize. A null provider here leaves the provider unchanged by this
     * call.
     */
    fun ensureInitPrivatraSDK(customLayoutProviderDelegate: BCUiCustomLayoutProvider?) {
        if (isPrivatraInitialized && initializedLanguage == appLanguage) {
            customLayoutProviderDelegate?.let { BCUiSdk.setCustomLayoutProvider(it) }
            return
        }

       val environment: BCUiEnvironment = BCUiEnvironment.PRODUCTION
        // Any language other than "en" maps to DE.
        val language = if (appLanguage == "en") BCUiLanguage.EN else BCUiLanguage.DE
        // Only the active language is listed as supported, which is why a language change needs a
        // full initialize.
        val supportedLanguages = listOf(language)

        // Arguments are positional and must follow the BCUiConfig constructor order. The welcome
        // page is given as an android.resource URI built from the package name and the raw
        // resource id. customTextJSON supplies the welcome texts under the keys "de" and "en".
        val styleConfig = BCUiConfig(
            "YOUR_CLIENT_ID",
            null,
            "YOUR_PARTNER_ID",
            environment,
            null,
            false,
            null,
            false,
            null,
            null,
            supportedLanguages,
            true,
            Uri.parse("android.resource://" + application.applicationContext.packageName + "/" + R.raw.privatra_welcome_page).toString(),
            null,
            null,
            Integer.valueOf(Color.parseColor("#ea5b0c")),
            Integer.valueOf(Color.parseColor("#000000")),
            false,
            false,
            false,
            true,
            false,
            null,
            BCDomain.BCE,
            false,
            customTextJSON =
                """
                {
                    "de": {
                        "welcome": {
                            "title": "Mit ExamplePay schnell und einfach bezahlen.",
                            "subtitle": "Blüten sammeln, Coupons einlösen, zahlen & digitalen Beleg erhalten - in nur einem Scan!",
                            "description": "In zwei einfachen Schritten loslegen:",
                            "step1": "Sicherheitscode festlegen",
                            "step2": "Bankkonto verbinden",
                            "next": "Schon bezahlen Sie einfach und sicher!",
                            "button": "Einrichtung starten"
                        }
                    },
                    "en": {
                        "welcome": {
                            "title": "Pay quickly and easily with ExamplePay.",
                            "subtitle": "Collect blossoms, redeem coupons, pay & get your digital receipt - all in a single scan!",
                            "description": "Get started in two easy steps:",
                            "step1": "Set your security code",
                            "step2": "Connect bank account",
                            "next": "Then you can pay simply and securely!",
                            "button": "Start setup"
                        }
                    }
                }
                """.trimIndent(),
            null,
            legalTheme = BCUiCustomLegalTheme(
                "#FFFFFF",
                "#F16426", // Your brand color
                "#000000",
                "#FFFFFF"
            ),
        )
        // initialize runs before setCustomLayoutProvider, so the provider is registered with an
        // SDK that has already been initialized.
        BCUiSdk.initialize(application, styleConfig)
        customLayoutProviderDelegate?.let { BCUiSdk.setCustomLayoutProvider(it) }
        // State changes only after initialize returns; if it throws, the flags keep their old
        // values and the next call tries again.
        initializedLanguage = appLanguage
        isPrivatraInitialized = true
    }

}
