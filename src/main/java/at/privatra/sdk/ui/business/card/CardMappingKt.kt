/*
 * Turns card data into the UI state that a card cell shows. toCardCellModel picks one state in
 * this order: the card's lifecycle state, then the barcode state for active or preview cards, then
 * whether an overlay should be shown, and last the current payment state. It wraps the result in a
 * CardCellModel. Each payment state gets its own overlay view model, built with the context so it
 * can load strings. getContinueOnboardingUrl supplies the link for cards that are still
 * onboarding.
 */
@file:JvmName("CardMappingKt")

package at.privatra.sdk.ui.business.card

import android.content.Context
import at.privatra.sdk.token.BCCard
import at.privatra.sdk.token.BCCardState
import at.privatra.sdk.ui.R
import at.privatra.sdk.ui.business.models.BarcodeStateError
import at.privatra.sdk.ui.business.models.BarcodeStateExpired
import at.privatra.sdk.ui.business.models.BarcodeStateLoaded
import at.privatra.sdk.ui.business.models.BarcodeStateLoading
import at.privatra.sdk.ui.business.models.BarcodeStateNotLoaded
import at.privatra.sdk.ui.business.models.CardCellModel
import at.privatra.sdk.ui.business.models.CardModel
import at.privatra.sdk.ui.business.models.CardStateActiveBarcode
import at.privatra.sdk.ui.business.models.CardStateBarcodeExpired
import at.privatra.sdk.ui.business.models.CardStateDefault
import at.privatra.sdk.ui.business.models.CardStateError
import at.privatra.sdk.ui.business.models.CardStateOnboarding
import at.privatra.sdk.ui.business.models.CardStateOverlay
import at.privatra.sdk.ui.business.models.CardStatePayment
import at.privatra.sdk.ui.business.models.CardStateSuspended
import at.privatra.sdk.ui.business.models.CardStateWaiting
import at.privatra.sdk.ui.business.models.PaymentModel
import at.privatra.sdk.ui.business.models.PaymentStateCancelled
import at.privatra.sdk.ui.business.models.PaymentStateConfirm
import at.privatra.sdk.ui.business.models.PaymentStateError
import at.privatra.sdk.ui.business.models.PaymentStateMerchantTokenCancelled
import at.privatra.sdk.ui.business.models.PaymentStateMerchantTokenConfirm
import at.privatra.sdk.ui.business.models.PaymentStateMerchantTokenRevoked
import at.privatra.sdk.ui.business.models.PaymentStateMessage
import at.privatra.sdk.ui.business.models.PaymentStateSuccess
import at.privatra.sdk.ui.business.models.PaymentStateTokenBurned
import at.privatra.sdk.ui.features.card.cardoverlay.CardOverlayViewModel
import at.privatra.sdk.ui.features.card.paymentoverlay.message.PaymentOverlayMessageViewModel
import at.privatra.sdk.ui.features.card.paymentoverlay.payment.PaymentOverlayConfirmMerchantTokenViewModel
import at.privatra.sdk.ui.features.card.paymentoverlay.payment.PaymentOverlayConfirmViewModel
import at.privatra.sdk.ui.features.card.paymentoverlay.payment.PaymentOverlayErrorViewModel
import at.privatra.sdk.ui.features.card.paymentoverlay.payment.PaymentOverlayMerchantTokenRevokedViewModel
import at.privatra.sdk.ui.features.card.paymentoverlay.payment.PaymentOverlaySuccessViewModel
import at.privatra.sdk.ui.features.card.paymentoverlay.payment.PaymentOverlayTokenBurnedViewModel
import at.privatra.sdk.ui.presentation.extensions.getCustomString

/**
 * The flag is added with an ampersand, so it only forms a valid query when onboardingPortalUrl
 * already contains one.
 */
internal fun BCCard.getContinueOnboardingUrl() = "${onboardingPortalUrl}&uses_new_url_scheme=1"

/**
 * numOfCards and isLoading only affect the fallback default state. With the default numOfCards of
 * 0, the check numOfCards <= 1 is true.
 */
internal fun CardModel.toCardCellModel(context: Context, numOfCards: Int = 0, isLoading: Boolean = false): CardCellModel {
    val state = when (card?.state) {
        BCCardState.ACTIVE, BCCardState.PREVIEW -> {
            // Binding barcodeState to a local val lets the is-branch below smart-cast it to
            // BarcodeStateLoaded and read its barcode.
            when (val barcodeState = barcodeState) {
                // A barcode that is loading and one that is not loaded yet both show the same
                // waiting state.
                BarcodeStateLoading -> {
                    CardStateWaiting
                }
                is BarcodeStateLoaded -> {
                    val overlay = card?.overlay
                    // An overlay takes priority over the barcode and over any payment state, but
                    // only while showOverlay is set and the card has an overlay.
                    if (showOverlay && overlay != null) {
                        CardStateOverlay(CardOverlayViewModel(overlay))
                    } else {
                        // With no payment in progress the barcode is shown. Each payment state
                        // instead replaces the barcode with a payment overlay.
                        when (val paymentState = paymentState) {
                            // A missing long code becomes an empty string. The logo flag defaults
                            // to true when the card or its value is null.
                            null -> CardStateActiveBarcode(barcodeState.barcode.onlineLongCode.orEmpty(),
                                    barcodeState.barcode.shortCode,
                                    card?.barcodeColor,
                                    card?.isShowPrivatraLogo ?: true)
                            is PaymentStateConfirm -> {
                                // The cast throws ClassCastException if the confirm state carries
                                // a paymentOverlayModel of another type.
                                val paymentOverlayModel = paymentState.paymentOverlayModel as PaymentModel
                                CardStatePayment(PaymentOverlayConfirmViewModel(context, paymentOverlayModel))
                            }
                            is PaymentStateMerchantTokenConfirm -> {
                                val paymentOverlayModel =
                                    paymentState.paymentOverlayModel as PaymentModel
                                val confirmMessage =
                                    paymentState.confirmMessage ?: context.getString(R.string.bcui_paymentoverlay_confirmButton)
                                CardStatePayment(PaymentOverlayConfirmMerchantTokenViewModel(context,
                                    paymentOverlayModel,
                                    confirmMessage))
                            }
                            is PaymentStateSuccess -> {
                                val paymentOverlayModel = paymentState.paymentOverlayModel
                                val isMerchantTokenState = paymentState.isMerchantTokenState
                                // The success and error overlays take the merchant token flag from
                                // the state, so one view model covers both kinds of payment.
                                CardStatePayment(PaymentOverlaySuccessViewModel(context, paymentOverlayModel, isMerchantTokenState))
                            }
                            is PaymentStateError -> {
                                val paymentOverlayModel = paymentState.paymentOverlayModel
                                val isMerchantTokenState = paymentState.isMerchantTokenState
                                CardStatePayment(PaymentOverlayErrorViewModel(context, paymentOverlayModel, isMerchantTokenState = isMerchantTokenState))
                            }
                            is PaymentStateCancelled -> {
                                val paymentOverlayModel =
                                    paymentState.paymentOverlayModel as PaymentModel
                                // A cancelled payment reuses the error overlay view model, with
                                // its third argument set to true.
                                CardStatePayment(PaymentOverlayErrorViewModel(context, paymentOverlayModel, true))
                            }
                            is PaymentStateMerchantTokenCancelled -> {
                                val paymentOverlayModel =
                                    paymentState.paymentOverlayModel
                                // A cancelled merchant token payment reuses the merchant token
                                // confirm view model, with isCancelled set.
                                CardStatePayment(PaymentOverlayConfirmMerchantTokenViewModel(context, paymentOverlayModel, isCancelled = true))
                            }
                            is PaymentStateMerchantTokenRevoked -> {
                                val paymentOverlayModel =
                                    paymentState.paymentOverlayModel
                                CardStatePayment(PaymentOverlayMerchantTokenRevokedViewModel(context, paymentOverlayModel))
                            }
                            is PaymentStateMessage -> {
                                val paymentOverlayModel =
                                    paymentState.paymentOverlayModel
                                CardStatePayment(PaymentOverlayMessageViewModel(paymentOverlayModel))
                            }
                            is PaymentStateTokenBurned -> {
                                val paymentOverlayModel =
                                    paymentState.paymentOverlayModel
                                CardStatePayment(PaymentOverlayTokenBurnedViewModel(context, paymentOverlayModel))
                            }
                        }
                    }
                }
                BarcodeStateNotLoaded -> {
                    CardStateWaiting
                }
                // An expired barcode still lets an overlay take priority, the same as in the
                // loaded case.
                BarcodeStateExpired -> {
                    val overlay = card?.overlay
                    if (showOverlay && overlay != null) {
                        CardStateOverlay(CardOverlayViewModel(overlay))
                    } else {
                        CardStateBarcodeExpired
                    }
                }
                BarcodeStateError -> {
                    // The exception only carries a message into the error state; nothing is thrown
                    // here.
                    CardStateError(error = Exception("Failed loading barcodes."))
                }
            }
        }
        BCCardState.ONBOARDING -> {
            // Reaching this branch needs a card whose state is ONBOARDING, so card is non-null
            // here unless it changes between the two reads.
            val url = card?.getContinueOnboardingUrl()!!
            CardStateOnboarding(url)
        }
        BCCardState.SUSPENDED -> {
            // Suspended cards link to a help URL taken from string resources, not from the card.
            val url = context.getCustomString(R.string.bcui_static_url_suspendedHelp)
            CardStateSuspended(url)
        }
        else -> CardStateDefault(numOfCards <= 1, isLoading)
    }
    return CardCellModel(state)
}
