package at.privatra.sdk.bluecodesdk.public_.models

/**
 * cardId identifies the account when one is chosen; title and imageUrl are for display. isBluebuy
 * tells whether the account can pay at Bluetooth vending machines (told by the app's card provider).
 */
data class BCUiPayableAccount(
    val title: String,
    val imageUrl: String?,
    val cardId: String,
    val isBluebuy: Boolean = false
)
