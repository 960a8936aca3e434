/*
 * Holds the context, environment, session, REST template and request settings that the token HTTPS
 * extension functions read; certificate spec, host, device info, language and dark-mode flags are
 * vars and can change after construction.
 */
package at.privatra.sdk.token

import android.content.Context

import at.privatra.sdk.network.BCRestRequestCertificateSpec
import at.privatra.sdk.network.BCRestTemplate

/**
 * Only language has a default (DE); every other argument must be passed, and the nullable ones may
 * be null.
 */
internal data class BCTokenHttpsClientConfig(
        val context: Context,
        val environment: BCTokenManager.Environment,
        val session: BCSession,
        val restTemplate: BCRestTemplate,
        var certificateSpec: BCRestRequestCertificateSpec?,
        val domain: BCDomain?,
        val customEndpoint: String?,
        var sdkHost: String?,
        var deviceInfo: String?,
        var language: BCLanguage = BCLanguage.DE,
        var appSupportsDarkMode: Boolean,
        var forceDarkMode: Boolean
)
