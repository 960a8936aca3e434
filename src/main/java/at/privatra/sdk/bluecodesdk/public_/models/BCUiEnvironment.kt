/*
 * Environments the SDK can target; each maps to a token manager environment.
 */
package at.privatra.sdk.bluecodesdk.public_.models

enum class BCUiEnvironment {
    PRODUCTION, SANDBOX, STAGING
}
