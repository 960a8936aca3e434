/*
 * Receives payment and token callbacks from the token manager and forwards each one as a JSON DTO
 * to the JavaScript side through NativeJsBridge, using the main bridge held by the injected
 * BridgeEventHandler. Most callbacks swap the incoming card id for that offline card's reference,
 * found in tokenManager.getOfflineCards(), so the bridge receives references rather than ids.
 * Bridge calls run in coroutines launched on mainCoroutineScope, while the DTO is built either
 * before or inside that coroutine depending on the callback. Recurring-token and DMS events are
 * passed to ReusableMerchantTokenHandler and DMSHandler instead of calling the bridge here.
 */
package at.privatra.sdk.bluecodesdk.business.token

import at.privatra.sdk.bluecodesdk.injection.KoinComponent
import at.privatra.sdk.bluecodesdk.rust.BridgeEventHandler
import at.privatra.sdk.bluecodesdk.rust.NativeJsBridge
import at.privatra.sdk.bluecodesdk.rust.dtos.CurrencyExchangeDto
import at.privatra.sdk.bluecodesdk.rust.dtos.MerchantTokenRequestDto
import at.privatra.sdk.bluecodesdk.rust.dtos.MerchantTokenStateDto
import at.privatra.sdk.bluecodesdk.rust.dtos.PaymentConfirmationDto
import at.privatra.sdk.bluecodesdk.rust.dtos.PaymentDto
import at.privatra.sdk.bluecodesdk.rust.dtos.ReuseableMerchantTokenRequestDto
import at.privatra.sdk.bluecodesdk.rust.dtos.SetReuseableMerchantTokenConfirmationResultDto
import at.privatra.sdk.bluecodesdk.rust.dtos.TokenBurnedDto
import at.privatra.sdk.bluecodesdk.rust.dtos.toDto
import at.privatra.sdk.bluecodesdk.rust.eventhandler.DMSHandler
import at.privatra.sdk.bluecodesdk.rust.eventhandler.ReusableMerchantTokenHandler
import at.privatra.sdk.bluecodesdk.rust.extenstions.formatAmount
import at.privatra.sdk.bluecodesdk.rust.extenstions.toJson
import at.privatra.sdk.bluecodesdk.utils.tryOrNull
import at.privatra.sdk.token.BCMerchantTokenMessage
import at.privatra.sdk.token.BCNotificationType
import at.privatra.sdk.token.BCTokenDMSEvent
import at.privatra.sdk.token.BCTokenManager
import at.privatra.sdk.token.BCTokenPaymentCallback
import at.privatra.sdk.token.BCTransactionType

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch

import org.koin.core.component.inject

@SuppressWarnings("LongMethod")
internal class BCPaymentHandler(
    private val tokenManager: BCTokenManager,
    private val mainCoroutineScope: CoroutineScope,
) : KoinComponent, BCTokenPaymentCallback {
    /**
     * Resolved lazily by Koin on first access, which happens inside a callback; mainBridge.bridge
     * is read again at each send rather than stored.
     */
    val bridgeEventHandler: BridgeEventHandler by inject()

    override fun onPaymentDidFail(
        cardId: String,
        amount: Int,
        currencyCode: String,
        currencySymbol: String,
        merchant: String,
        transactionId: String,
        currencyExchange: String?,
    ) {
        // The DTO, including the offline-card lookup, is built inside the coroutine. When no card
        // matches, the reference becomes an empty string and the failure is still reported, unlike
        // onRequestPaymentConfirmation, which drops the event.
        mainCoroutineScope.launch {
            val paymentErrorDto =
                PaymentDto(
                    cardId ?: "",
                    amount.formatAmount(currencySymbol ?: "", currencyCode ?: ""),
                    merchant ?: "",
                    findReferenceForCardId(cardId) ?: "",
                    transactionId ?: "",
                    CurrencyExchangeDto.fromJson(currencyExchange),
                )
            NativeJsBridge.paymentFailed(bridgeEventHandler.mainBridge.bridge, paymentErrorDto.toJson())
        }
    }

    override fun onPaymentDidSucceed(
        cardId: String,
        amount: Int,
        currencyCode: String,
        currencySymbol: String,
        merchant: String,
        transactionId: String,
        currencyExchange: String?,
    ) {
        // Same construction as the failure path; only the bridge method differs.
        mainCoroutineScope.launch {
            val paymentSuccessfulDto =
                PaymentDto(
                    cardId ?: "",
                    amount.formatAmount(currencySymbol ?: "", currencyCode ?: ""),
                    merchant ?: "",
                    findReferenceForCardId(cardId) ?: "",
                    transactionId ?: "",
                    CurrencyExchangeDto.fromJson(currencyExchange),
                )
            NativeJsBridge.paymentSuccessful(bridgeEventHandler.mainBridge.bridge, paymentSuccessfulDto.toJson())
        }
    }

    /**
     * Yields the reference of the first offline card whose id equals cardId, or null when none
     * matches or tryOrNull returns null; each caller chooses its own fallback.
     */
    private fun findReferenceForCardId(cardId: String?) = tryOrNull { tokenManager.getOfflineCards().firstOrNull { it.id == cardId }?.reference }

    @SuppressWarnings("LongParameterList")
    override fun onRequestPaymentConfirmation(
        cardId: String,
        identifier: Long,
        tokenRequired: Boolean,
        amount: Int,
        currencyCode: String,
        currencySymbol: String,
        merchant_name: String,
        acceptTips: Boolean,
        tips: IntArray?,
        transactionType: BCTransactionType,
        currencyExchange: String?,
    ) {
        mainCoroutineScope.launch {
            // An unknown card ends only this coroutine through return@launch, so no confirmation
            // reaches the JS side and the caller is not told.
            val selected_card_reference = tokenManager.getOfflineCards().firstOrNull { it.id == cardId }?.reference ?: return@launch
            // The amount is sent both formatted and as the raw integer string, so 1250 also
            // appears as "1250". Tips go through contentToString, so [100, 200] becomes "[100,
            // 200]" and a null array becomes "".
            val confirmPayment =
                PaymentConfirmationDto(
                    selected_card_reference,
                    identifier.toString(),
                    tokenRequired,
                    amount.formatAmount(
                        currencySymbol ?: "",
                        currencyCode ?: "",
                    ),
                    amount.toString(),
                    currencyCode ?: "",
                    currencySymbol ?: "",
                    merchant_name ?: "",
                    acceptTips,
                    tips?.contentToString() ?: "",
                    transactionType?.value ?: "",
                    CurrencyExchangeDto.fromJson(currencyExchange),
                )
            mainCoroutineScope.launch {
                NativeJsBridge.paymentConfirmation(bridgeEventHandler.mainBridge.bridge, confirmPayment.toJson())
            }
        }
    }

    override fun onRecurringTokenConfirmationRequest(payload: String) {
        tryOrNull {
            // The whole parse-and-dispatch runs inside tryOrNull and its result is discarded. The
            // cardId is replaced by the card reference when one is found; otherwise the original
            // id is kept.
            val dto = ReuseableMerchantTokenRequestDto.toDto(payload)
            ReusableMerchantTokenHandler.onAuthorization(
                mainCoroutineScope,
                bridgeEventHandler,
                dto.copy(cardId = findReferenceForCardId(dto.cardId) ?: dto.cardId),
            )
        }
    }

    override fun onRecurringTokenConfirmationTimeout(payload: String) {
        tryOrNull {
            // Timeout payloads are parsed with toTimeoutDto, not toDto, and then get the same
            // cardId-to-reference substitution as authorization requests.
            val dto = SetReuseableMerchantTokenConfirmationResultDto.toTimeoutDto(payload)
            ReusableMerchantTokenHandler.onTimeout(
                mainCoroutineScope,
                bridgeEventHandler,
                dto.copy(cardId = findReferenceForCardId(dto.cardId) ?: dto.cardId),
            )
        }
    }

    override fun onTokenBurned(
        token: String,
        isFinal: Boolean,
    ) {
        // Only isFinal goes into the DTO sent to the bridge.
        val dto = TokenBurnedDto(isFinal)
        mainCoroutineScope.launch {
            NativeJsBridge.tokenBurned(
                bridgeEventHandler.mainBridge.bridge,
                dto.toJson(),
            )
        }
    }

    override fun onMerchantTokenUpdate(merchantTokenMessage: BCMerchantTokenMessage) {
        // Both early returns happen on the calling thread before any coroutine starts. The update
        // is dropped when the state maps to no DTO or when no offline card has the message's
        // cardId.
        val state = merchantTokenMessage?.state?.toDto() ?: return
        val card = tokenManager.getOfflineCards().firstOrNull { it.id == merchantTokenMessage.cardId } ?: return
        val dto =
            MerchantTokenStateDto(
                state,
                card.reference,
                merchantTokenMessage.headerMessage,
                merchantTokenMessage.footerMessage,
            )
        mainCoroutineScope.launch {
            NativeJsBridge.setMerchantTokenState(
                bridgeEventHandler.mainBridge.bridge,
                dto.toJson(),
            )
        }
    }

    override fun onRequestMerchantTokenConfirmation(
        cardId: String,
        identifier: Long,
        message: String,
        amount: Int,
        currencyCode: String,
        currencySymbol: String,
        merchant: String,
        merchantToken: String,
    ) {
        // Unlike onRequestPaymentConfirmation, the card lookup runs synchronously before
        // launching, and an unknown card ends the call with nothing sent.
        val selectedCard = tokenManager.getOfflineCards().firstOrNull { it.id == cardId } ?: return
        val dto =
            MerchantTokenRequestDto(
                selectedCard.reference,
                merchantToken ?: "",
                amount.formatAmount(currencySymbol ?: "", currencyCode ?: ""),
                amount.toString(),
                currencyCode ?: "",
                currencySymbol ?: "",
                merchant ?: "",
                message,
            )
        mainCoroutineScope.launch {
            NativeJsBridge.setMerchantTokenRequest(
                bridgeEventHandler.mainBridge.bridge,
                dto.toJson(),
            )
        }
    }

    override fun onReceiveNotification(
        card_id: String,
        identifier: Long,
        title: String,
        message: String,
        notificationType: BCNotificationType,
    ) {
        // Not supported yet
    }

    override fun onDMSAuthorization(dmsEvent: BCTokenDMSEvent) {
        // Matching uses contains, so the first card whose id includes dmsEvent.cardId as a
        // substring is chosen rather than an exact match. Only that card's reference goes to
        // DMSHandler, and no card means no event.
        val card = tokenManager.getOfflineCards().firstOrNull { it.id.contains(dmsEvent.cardId) } ?: return
        DMSHandler.onDMSAuthorization(mainCoroutineScope, bridgeEventHandler, dmsEvent, card.reference)
    }
}
