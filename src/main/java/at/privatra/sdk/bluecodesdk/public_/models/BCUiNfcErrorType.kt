package at.privatra.sdk.bluecodesdk.public_.models

enum class BCUiNfcErrorType {
    DECLINE_BY_CARD,
    DECLINE_BY_TERMINAL,
    TRANSACTION_INCIDENT,
    /**
     * The entries after this one report lookup or parsing problems rather than payment declines.
     */
    WALLET_ACTION_REQUIRED,

    /** No BC Token found with the provided id */
    TOKEN_NOT_FOUND,

    /** Unexpected error type received */
    UNKNOWN_ERROR_TYPE
}
