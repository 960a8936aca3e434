/*
 * Converts a public NFC UI error into the internal NfcErrorDto, mapping its error type and passing
 * the logs list through unchanged.
 */
package at.privatra.sdk.bluecodesdk.rust.dtos

import at.privatra.sdk.bluecodesdk.public_.models.BCUiNfcError
import at.privatra.sdk.bluecodesdk.public_.models.BCUiNfcErrorType

internal fun BCUiNfcError.toDto(): NfcErrorDto = NfcErrorDto(
    errorType = when (this.errorType) {
        BCUiNfcErrorType.DECLINE_BY_CARD -> NfcErrorType.DECLINE_BY_CARD
        BCUiNfcErrorType.DECLINE_BY_TERMINAL -> NfcErrorType.DECLINE_BY_TERMINAL
        BCUiNfcErrorType.TRANSACTION_INCIDENT -> NfcErrorType.TRANSACTION_INCIDENT
        BCUiNfcErrorType.WALLET_ACTION_REQUIRED -> NfcErrorType.WALLET_ACTION_REQUIRED
        BCUiNfcErrorType.TOKEN_NOT_FOUND -> NfcErrorType.TOKEN_NOT_FOUND
        else -> NfcErrorType.UNKNOWN_ERROR_TYPE
    },
    logs = this.logs
)
