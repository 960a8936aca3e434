/*
 * Overlay content with header and footer text and a revoked flag.
 */
package at.privatra.sdk.ui.business.models

data class PaymentMessageModel(
    val headerMessage: String,
    val footerMessage: String,
    val isRevoked: Boolean
) : PaymentOverlayModel()
