package at.privatra.sdk.bluecodesdk.business.models

/**
 * A WebPageType that pairs web payment data with its payment result type.
 */
internal class WebPageTypeECommercePaymentResult(
    val paymentData: WebPaymentData,
    val paymentResultType: WebPaymentResultType
) : WebPageType()
