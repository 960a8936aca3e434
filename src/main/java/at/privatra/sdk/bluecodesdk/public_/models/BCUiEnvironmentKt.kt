/*
 * Maps each UI environment onto the BCTokenManager environment of the same name.
 */
package at.privatra.sdk.bluecodesdk.public_.models

import at.privatra.sdk.token.BCTokenManager

internal fun BCUiEnvironment.toTokenEnvironment(): BCTokenManager.Environment {
    // No else branch, so a new BCUiEnvironment constant won't compile until it is mapped here.
    return when (this) {
        BCUiEnvironment.PRODUCTION -> BCTokenManager.Environment.PRODUCTION
        BCUiEnvironment.SANDBOX -> BCTokenManager.Environment.SANDBOX
        BCUiEnvironment.STAGING -> BCTokenManager.Environment.STAGING
    }

}
