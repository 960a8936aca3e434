package at.privatra.sdk.bluecodesdk.public_.models

/**
 * cardId identifies the account when one is chosen; title and imageUrl are for display.
 */
data class BCUiPayableAccount(
    val title: String,
    val imageUrl: String?,
    val cardId: String
)
