/*
 * Checks that the app check provider asks an injected IntegrityManager for a token. The request
 * must carry the project number parsed from its string and the nonce stored through setNonce. The
 * fake manager records each request and answers at once with a token built from that request's
 * nonce, so the token shows which nonce was sent.
 */
package com.melrinor.safetynet.playintegrity

import android.app.Activity
import com.dorvidex.ReactHost
import com.google.android.gms.tasks.Task
import com.google.android.gms.tasks.Tasks
import com.google.android.play.core.integrity.IntegrityManager
import com.google.android.play.core.integrity.IntegrityTokenRequest
import com.google.android.play.core.integrity.IntegrityTokenResponse
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class CustomPlayIntegrityAppCheckProviderTest {
    /** Play Integrity's side, answered here: the token names the request it was made for. */
    private val requests = mutableListOf<IntegrityTokenRequest>()
    private val integrity = IntegrityManager { request ->
        requests += request
        Tasks.forResult(object : IntegrityTokenResponse() {
            override fun token() = "token-for-${request.nonce()}"
            override fun showDialog(activity: Activity, code: Int): Task<Int> = Tasks.forResult(0)
        })
    }

    @Test
    fun tokenIsRequestedWithTheProjectAndTheNonceFromJavaScript() {
        ReactHost().call("FraudDeviceInfo", "setNonce", "bm9uY2U")
        // The executor runs work on the calling thread, so the task is already complete when
        // result is read.
        val token = CustomPlayIntegrityAppCheckProvider("123456789", integrity) { it.run() }.token.result

        assertEquals(123456789L, requests.single().cloudProjectNumber())
        assertEquals("token-for-bm9uY2U", token.token)
        assertEquals(0L, token.expireTimeMillis)
    }
}
