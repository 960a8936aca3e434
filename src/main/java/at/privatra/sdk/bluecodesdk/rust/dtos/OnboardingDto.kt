package at.privatra.sdk.bluecodesdk.rust.dtos

import at.privatra.sdk.bluecodesdk.rust.extenstions.toJson

/**
 * Returns null rather than an empty map when no bic is set.
 */
internal fun OpenOnboardingRequestDto.toParamsList(): Map<String, String>? {
    return if (bic != null) {
        mapOf("bic" to bic)
    } else {
        null
    }
}

/**
 * The whole request, not just the bic, is serialised as the push value.
 */
internal fun OpenOnboardingRequestDto.toRemotePushNotificationDto() =
    RemotePushNotificationDto(
        notificationType = "connectBankAccount",
        value = this.toJson(),
    )
