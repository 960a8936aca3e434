// Stand-in for the Usercentrics consent SDK (com.usercentrics.sdk, not served): its option, status and response
// types.
package com.usercentrics.sdk

data class UsercentricsOptions(val settingsId: String = "")

data class UsercentricsReadyStatus(val shouldCollectConsent: Boolean)

class BannerSettings

/**
 * Lacks the SDK's GRANULAR and NO_INTERACTION values.
 */
enum class UsercentricsUserInteraction { ACCEPT_ALL, DENY_ALL }

data class UsercentricsConsentUserResponse(val userInteraction: UsercentricsUserInteraction, val controllerId: String)
