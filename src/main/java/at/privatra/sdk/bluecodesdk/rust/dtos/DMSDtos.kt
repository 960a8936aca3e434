/*
 * Converts DMS authorisation events from the token layer into DTOs, using the card reference the
 * caller supplies as cardId. Each mapper copies the merchant name and the transaction id. The
 * display amount comes from formatAmount, called with the event's amount, currency symbol and
 * currency code, except in the timeout mapper. Failed and declined events both become the declined
 * DTO, while successful and timed-out events become the result DTO.
 */
package at.privatra.sdk.bluecodesdk.rust.dtos

import at.privatra.sdk.bluecodesdk.rust.extenstions.formatAmount
import at.privatra.sdk.token.BCTokenDMSAuthorizationConfirmationRequest
import at.privatra.sdk.token.BCTokenDMSAuthorizationDeclined
import at.privatra.sdk.token.BCTokenDMSAuthorizationFailed
import at.privatra.sdk.token.BCTokenDMSAuthorizationSuccessful
import at.privatra.sdk.token.BCTokenDMSAuthorizationTimeout

/**
 * The request's authorisationId is carried as authorisationId, which the approval sends back to
 * confirm or decline the request; its transactionId stays transactionId.
 */
internal fun BCTokenDMSAuthorizationConfirmationRequest.toAuthorisationConfirmationRequestDto(
    cardReference: String
) = AuthorisationConfirmationRequestDto(
    cardId = cardReference, authorisationId = this.authorisationId, formattedAmount = this.authorisationAmount.formatAmount(
        this.currencySymbol, this.currencyCode
    ), amount = authorisationAmount.toString(), currency = this.currencyCode, currencySymbol = this.currencySymbol, merchant = this.merchantName, headerMessage = this.headerMessage, swipeMessage = this.swipeMessage, uniqueRequestId = this.uniqueRequestId, transactionId = this.transactionId
)

/**
 * Builds the same output as the declined mapping below; only the source event type differs.
 */
internal fun BCTokenDMSAuthorizationFailed.toAuthorisationDeclinedDto(cardReference: String) =
    AuthorisationDeclinedDto(
        formattedAmount = authorisationAmount.formatAmount(
            currencySymbol, currencyCode
        ), merchant = merchantName, cardId = cardReference, transactionId = transactionId
    )

/**
 * Public, unlike the two mappers above, which are internal to the module.
 */
fun BCTokenDMSAuthorizationSuccessful.toAuthorisationResultDto(cardReference: String) =
    AuthorisationResultDto(
        formattedAmount = authorisationAmount.formatAmount(currencySymbol, currencyCode),
        merchant = merchantName,
        cardId = cardReference,
        transactionId = transactionId
    )

fun BCTokenDMSAuthorizationDeclined.toAuthorisationDeclinedDto(cardReference: String) =
    AuthorisationDeclinedDto(
        formattedAmount = authorisationAmount.formatAmount(
            currencySymbol = currencySymbol, currencyCode = currencyCode
        ),
        merchant = merchantName,
        cardId = cardReference,
        transactionId = transactionId
    )

/**
 * Timeout events already carry formattedAmount, so formatAmount is not called and no currency
 * fields are read.
 */
fun BCTokenDMSAuthorizationTimeout.toAuthorisationResultDto(cardReference: String) =
    AuthorisationResultDto(
        formattedAmount = formattedAmount,
        merchant = merchantName,
        cardId = cardReference,
        transactionId = transactionId
    )

/**
 * Keeps the amount text, merchant, card id and transaction id, so an approved request can be
 * reported as declined.
 */
fun AuthorisationApprovedDto.toAuthorisationDeclinedDto() = AuthorisationDeclinedDto(
    formattedAmount = formattedAmount, merchant = merchant, cardId = cardId, transactionId = transactionId
)
