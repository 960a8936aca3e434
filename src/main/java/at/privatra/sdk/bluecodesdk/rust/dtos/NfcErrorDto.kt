/*
 * Gson-mapped NFC error: a wire-named error type plus its log lines.
 */
package at.privatra.sdk.bluecodesdk.rust.dtos

import com.google.gson.annotations.SerializedName

internal data class NfcErrorDto(
    @SerializedName("errorType") val errorType: NfcErrorType,
    @SerializedName("logs") val logs: List<String>
)
