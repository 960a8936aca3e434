/*
 * Holds the check-in code creator, and ERROR is a shared fallback set to UNKNOWN_CREATOR.
 */
package at.privatra.sdk.bluecodesdk.rust.dtos

internal data class QrCodeInfoResultDto(
    val checkinCodeCreator: CheckinCodeCreator,
) {
    companion object {
        val ERROR = QrCodeInfoResultDto(CheckinCodeCreator.UNKNOWN_CREATOR)
    }
}
