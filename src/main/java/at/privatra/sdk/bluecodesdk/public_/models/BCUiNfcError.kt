/*
 * Pairs an NFC error type with a list of log lines.
 */
package at.privatra.sdk.bluecodesdk.public_.models

data class BCUiNfcError(
    val errorType: BCUiNfcErrorType,
    val logs: List<String>,
)
