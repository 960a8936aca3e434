/*
 * Captures a BCWrapper, card and input; invoking it suspends on getOnlineApBarcode with
 * card.reference and that input.
 */
package at.privatra.sdk.bluecodesdk.business.token

import at.privatra.sdk.token.BCCard

private class BCWrapperOnlineBarcodeLambda(
    private val wrapper: BCWrapper,
    private val card: BCCard,
    private val input: String,
) {
    suspend operator fun invoke() = wrapper.getOnlineApBarcode(card.reference, input)
}
