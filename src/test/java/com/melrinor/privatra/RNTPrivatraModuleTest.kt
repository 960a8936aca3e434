/*
 * Calls the payment SDK module through ReactHost, with the key store installed and the SDK started
 * by its startup provider, so each test has a live container. Initialisation is checked through
 * the SDK's settings repository. A config is built for a supported language and kept until a
 * different supported language arrives. On the unregistered SDK, queries answer false or empty,
 * and the claim token request ends on the error callback.
 */
package com.melrinor.privatra

import android.net.Uri
import androidx.startup.InitializationProvider
import at.privatra.sdk.bluecodesdk.business.settings.SettingsRepository
import at.privatra.sdk.bluecodesdk.injection.KoinContext
import at.privatra.sdk.bluecodesdk.public_.models.BCUiLanguage
import at.privatra.sdk.token.keystore.AndroidKeyStoreProvider
import com.dorvidex.ReactHost
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotSame
import org.junit.Assert.assertSame
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner

/** The payment SDK's facade as JavaScript calls it, on an SDK that the user has not registered yet. */
@RunWith(RobolectricTestRunner::class)
class RNTPrivatraModuleTest {
    private val host = ReactHost()

    init {
        AndroidKeyStoreProvider.install()
        Robolectric.setupContentProvider(InitializationProvider::class.java, "com.dorvidex.androidx-startup")
    }

    /**
     * !! because every method tested here settles before returning; null would mean it did not.
     */
    private fun call(method: String, vararg args: Any?) = host.call("RNTPrivatraModule", method, *args)!!

    @Test
    fun initialisesTheSdkOncePerLanguage() {
        val settings = KoinContext.getKoin().get<SettingsRepository>()
        assertEquals("success", call("requestInitPrivatraWithProps", "en").outcome)
        val en = settings.config
        assertEquals(listOf(BCUiLanguage.EN), en.supportedLanguages)
        // the welcome video's URI names the raw resource by the id that R.java gives it
        val video = Uri.parse(en.welcomePageVideo).lastPathSegment!!.toInt()
        assertEquals(R.raw.privatra_welcome_page, video)
        // Reading one byte proves the resource opens and has content.
        host.context.resources.openRawResource(video).use { assert(it.read() >= 0) }

        call("requestInitPrivatraWithProps", "en")
        call("requestInitPrivatraWithProps", "fr")
        call("requestInitPrivatraWithProps", null)
        // Repeating "en", or passing "fr" or null, leaves the very same config object in place.
        assertSame(en, settings.config)

        call("requestInitPrivatraWithProps", "de")
        // A different supported language builds a new config.
        assertNotSame(en, settings.config)
        assertEquals(listOf(BCUiLanguage.DE), settings.config.supportedLanguages)
    }

    @Test
    fun answersQueriesAndRefusesTheLoyaltyTokenBeforeRegistration() {
        call("requestInitPrivatraWithProps", "de")
        assertEquals(listOf(false), call("isSdkRegistered").values)
        assertEquals(listOf(false), call("isPrivatraSdkUnlocked").values)
        assertEquals(listOf(""), call("requestPrivatraId").values)
        assertEquals(listOf(false), call("requestHasOnboardedCardsWithCallback").values)
        // toString joins outcome and values, so this checks the error callback's single message.
        assertEquals("error[Sdk is locked]", call("requestLoyaltyClaimTokenWithCallback").toString())
        assertEquals("success[]", call("requestPrivatraResetWithCallback").toString())
    }
}
