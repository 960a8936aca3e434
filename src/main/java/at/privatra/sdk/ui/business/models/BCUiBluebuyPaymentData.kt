package at.privatra.sdk.ui.business.models

/**
 * The payment a vending machine requests: amount in minor units, the merchant, and what approving
 * or cancelling it runs.
 */
data class BCUiBluebuyPaymentData(
    val amount: Int,
    val currencyCode: String?,
    val currencySymbol: String?,
    val merchant: String,
    val confirmedAction: (() -> Unit)? = null,
    val cancelledAction: (() -> Unit)? = null
)
