/*
 * NFC error categories, each serialised by Gson under its camelCase name.
 */
package at.privatra.sdk.bluecodesdk.rust.dtos

import com.google.gson.annotations.SerializedName

internal enum class NfcErrorType {
    @SerializedName("declineByCard")
    DECLINE_BY_CARD,

    @SerializedName("declineByTerminal")
    DECLINE_BY_TERMINAL,

    @SerializedName("transactionIncident")
    TRANSACTION_INCIDENT,

    @SerializedName("walletActionRequired")
    WALLET_ACTION_REQUIRED,

    @SerializedName("tokenNotFound")
    TOKEN_NOT_FOUND,

    /**
     * Catch-all for public error types that have no dedicated constant.
     */
    @SerializedName("unknownErrorType")
    UNKNOWN_ERROR_TYPE,
}
