package at.privatra.sdk.token.injection

import at.privatra.sdk.bluecodesdk.injection.KoinComponent
import at.privatra.sdk.token.BCTokenManager
import org.koin.core.component.inject

/**
 * Gives access to dependency injected instances inside the sdk
 */
internal object BCTokenDependencyProvider : KoinComponent {
    /**
     * Resolved lazily on first access, so Koin must be started before this is read.
     */
    val tokenManager: BCTokenManager by inject()
}
