/*
 * Prints the fragment nesting: the activity's fragments, then those of the screen's root, then
 * those of its main fragment. It also prints the URL the main web view loaded. The recorded
 * traffic is then cleared, so the bridge messages printed afterwards belong to posting event 21
 * alone. The only assertion is that setInitialised was among the calls.
 */
package com.dorvidex

import at.privatra.sdk.bluecodesdk.SdkScreen
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

/**
 * The payment SDK's start, as a host app makes it: Koin started by the manifest's startup provider, BCUiSdk.initialize,
 * BCUiPrivatraFragment shown in an activity. Then one job, the main page's mount (event 21, posted as the page's
 * events.js does), and what passes through the bridge for it, printed.
 */
@RunWith(RobolectricTestRunner::class)
class SdkStartHarness {
    @Test
    fun start() {
        val screen = SdkScreen()
        println("screens: ${screen.activity.supportFragmentManager.fragments.map { it.javaClass.simpleName }}" +
            " > ${screen.root.childFragmentManager.fragments.map { it.javaClass.simpleName }}" +
            " > ${screen.main.childFragmentManager.fragments.map { it.javaClass.simpleName }}")
        println("main page: ${shadowOf(screen.mainWebView).lastLoadedUrl}")
        // Drops start-up traffic so the printout shows only what the mount caused.
        screen.traffic.clear()
        screen.post(screen.mainWebView, 21, "main")
        println("main page mounted (event 21), through the bridge:")
        screen.traffic.forEach { println("  $it") }
        assertTrue("setInitialised" in screen.calls())
    }
}
