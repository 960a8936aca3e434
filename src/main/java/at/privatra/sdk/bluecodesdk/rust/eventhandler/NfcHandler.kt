/*
 * Translates NFC-related bridge events into calls on the host app's custom NFC provider and the
 * token wrapper, then reports each outcome to the JavaScript side through static NativeJsBridge
 * calls. handle dispatches on the event type. Most branches look up the optional provider, hand it
 * callbacks and return at once, while the results arrive later through those callbacks. The
 * private helpers are those callback bodies: they push the host config after wallet
 * initialisation, roll back onboarding, store or clear the enrollment token, and forward payment
 * errors. localContext receives every result, while mainContext only receives host config updates
 * and removal notices.
 */
package at.privatra.sdk.bluecodesdk.rust.eventhandler

import at.privatra.sdk.bluecodesdk.business.provider.ProviderRepository
import at.privatra.sdk.bluecodesdk.business.token.BCWrapper
import at.privatra.sdk.bluecodesdk.public_.models.BCUiNfcError
import at.privatra.sdk.bluecodesdk.public_.provider.BCUiCustomNfcProvider
import at.privatra.sdk.bluecodesdk.rust.BridgeEvent
import at.privatra.sdk.bluecodesdk.rust.NativeJsBridge
import at.privatra.sdk.bluecodesdk.rust.dtos.NfcCardInfoDto
import at.privatra.sdk.bluecodesdk.rust.dtos.toDto
import at.privatra.sdk.bluecodesdk.rust.extenstions.toJson
import at.privatra.sdk.token.BCCard
import at.privatra.sdk.token.BCNfcStates

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

/**
 * Holds no state of its own: card lookups, enrollment tokens and host config all come from
 * wrapper. The provider is read from providerRepository on every event, so a provider registered
 * later is used by the next event.
 */
internal class NfcHandler(
    private val wrapper: BCWrapper,
    private val providerRepository: ProviderRepository,
) : EventHandler {
    /**
     * Returns true for each of the seven NFC event types it recognises and false for any other
     * event. It returns true even when the work has only started or has already failed. Provider
     * callbacks may fire after this returns, so true does not mean the work is complete.
     */
    override suspend fun handle(
        mainContext: NativeJsBridge,
        localContext: NativeJsBridge,
        event: BridgeEvent
    ): Boolean {
        var isBusy = false
        when (event) {
            is BridgeEvent.RequestInitialiseNfcWallet -> {
                // let runs only when a provider is set, and return@let makes the block yield Unit,
                // which is non-null. So here and in the branches below, the elvis fallback runs
                // only when the provider itself is null.
                providerRepository.customNfcProvider?.let { customNfcProvider ->
                    customNfcProvider.initialiseNfcWallet(
                        { success ->
                            initSuccess(localContext, mainContext, success)
                        },
                        { initFailed(localContext, mainContext) }
                    )
                    isBusy = true
                    return@let
                } ?: run {
                    // With no provider, failure is reported at once and without the host config
                    // push that initFailed does.
                    NativeJsBridge.nfcWalletInitialisationFailed(localContext.bridge)
                    isBusy = true
                }
            }

            is BridgeEvent.RequestSetupNfcOnboarding -> {
                providerRepository.customNfcProvider?.let { customNfcProvider ->
                    val bcCard = wrapper.findOnlineCard(cardId = event.cardId)
                    // let is inline, so this return exits handle itself and skips the
                    // startOnboarding call below.
                    if (bcCard == null) {
                        NativeJsBridge.nfcOnboardingFailed(localContext.bridge)
                        return true
                    }

                    // The backend onboarding data supplies the card id, scheme id and activation
                    // token that the provider needs. A null result aborts onboarding the same way
                    // as a missing card.
                    val onboardingData = wrapper.requestNfcOnboarding(bcCard.reference)
                    if (onboardingData == null) {
                        NativeJsBridge.nfcOnboardingFailed(localContext.bridge)
                        return true
                    }

                    // On success the JS side is notified. On failure the backend NFC registration
                    // is also undone. The third callback receives the provider's token id and
                    // stores it as this card's enrollment, which the cancel, payment and removal
                    // branches read back later.
                    customNfcProvider.startOnboarding(
                        onboardingData.cardId,
                        onboardingData.schemeId,
                        onboardingData.activationToken,
                        { NativeJsBridge.nfcOnboardingSuccessful(localContext.bridge) },
                        { onboardingFailedAndRemove(localContext, bcCard) },
                        { tokenId -> setEnrollment(event, tokenId) }
                    )
                    isBusy = true
                    return@let
                } ?: run {
                    NativeJsBridge.nfcOnboardingFailed(localContext.bridge)
                    isBusy = true
                }
            }

            is BridgeEvent.RequestCancelNfcOnboarding -> {
                providerRepository.customNfcProvider?.let { customNfcProvider ->
                    val token = wrapper.getNfcEnrollment(event.cardId)
                    // Success and failure of the cancel both end as nfcOnboardingCanceled, so the
                    // JS side sees one outcome either way. Only a missing provider reports
                    // nfcOnboardingFailed.
                    customNfcProvider.cancelOnboarding(
                        token,
                        {
                            NativeJsBridge.nfcOnboardingCanceled(localContext.bridge)
                        },
                        {
                            NativeJsBridge.nfcOnboardingCanceled(localContext.bridge)
                        }
                    )
                    isBusy = true
                    return@let
                } ?: run {
                    NativeJsBridge.nfcOnboardingFailed(localContext.bridge)
                    isBusy = true
                }
            }

            is BridgeEvent.RequestNfcPayment -> {
                providerRepository.customNfcProvider?.let { customNfcProvider ->
                    NativeJsBridge.didStartNfcPayment(localContext.bridge)
                    customNfcProvider.startPayment(
                        wrapper.getNfcEnrollment(cardReference = event.cardId),
                        wrapper.sdkHostConfig.isBiometricsEnabled,
                        { NativeJsBridge.nfcPaymentSuccessful(localContext.bridge) },
                        { paymentFailed(localContext, it) }
                    )
                    isBusy = true
                    return@let
                } ?: run {
                    // With no provider the payment is reported as cancelled rather than failed, so
                    // no error payload is built.
                    NativeJsBridge.didCancelNfcPayment(localContext.bridge)
                    isBusy = true
                }
            }

            is BridgeEvent.RequestCancelNfcPayment -> {
                providerRepository.customNfcProvider?.let { customNfcProvider ->
                    val enrollment = wrapper.getNfcEnrollment(event.cardId)
                    // As with onboarding cancellation, both provider outcomes end as
                    // didCancelNfcPayment.
                    customNfcProvider.cancelPayment(
                        enrollment,
                        {
                            NativeJsBridge.didCancelNfcPayment(localContext.bridge)
                        },
                        {
                            NativeJsBridge.didCancelNfcPayment(localContext.bridge)
                        }
                    )
                    isBusy = true
                    return@let
                } ?: run {
                    NativeJsBridge.didCancelNfcPayment(localContext.bridge)
                    isBusy = true
                }
            }

            is BridgeEvent.RequestRemoveNfcPayment -> {
                providerRepository.customNfcProvider?.let { customNfcProvider ->
                    val enrollment = wrapper.getNfcEnrollment(event.cardId)
                    val bcCard = wrapper.findOnlineCard(event.cardId)
                    bcCard?.let {
                        wrapper.requestRemoveNfc(
                            cardReference = bcCard.reference,
                            onSuccess = {
                                startRemoveContract(
                                    customNfcProvider,
                                    enrollment,
                                    mainContext,
                                    event,
                                    localContext
                                )
                            },
                            onError = {})
                    }
                } ?: run {
                    // Without a provider, card or removal result, report the payment as removed
                    NativeJsBridge.didRemoveNfcPayment(localContext.bridge, event.cardId)
                    NativeJsBridge.didRemoveNfcPayment(mainContext.bridge, event.cardId)
                }
                // Set after the branch, so the event counts as handled while the removal is still
                // running in the callbacks.
                isBusy = true
            }

            is BridgeEvent.RequestNfcCardInfo -> {
                val bcCard = wrapper.findOnlineCard(event.cardId)
                // An unknown card id still gets an answer. For example, an id with no online card
                // sends (id, SETUP, false).
                val nfcState = bcCard?.nfcState ?: BCNfcStates.SETUP
                val isNfcPaymentSupported = bcCard?.isNfcPaymentSupported ?: false
                NativeJsBridge.setNfcCardInfo(
                    localContext.bridge,
                    NfcCardInfoDto(
                        event.cardId, nfcState, isNfcPaymentSupported
                    ).toJson()
                )
                isBusy = true
            }

            else -> {
                // no processing needed
            }
        }

        return isBusy
    }

    /**
     * Sends the same host config JSON to both bridges before the success notice on localContext,
     * so the config arrives before the JS side handles that notice.
     */
    private fun initSuccess(
        localContext: NativeJsBridge,
        mainContext: NativeJsBridge,
        success: Boolean
    ) {
        val sdkHostConfigJson = wrapper.sdkHostConfig.toJson()
        NativeJsBridge.setSdkHostConfig(localContext.bridge, sdkHostConfigJson)
        NativeJsBridge.setSdkHostConfig(mainContext.bridge, sdkHostConfigJson)
        NativeJsBridge.nfcWalletInitialisationSuccessful(localContext.bridge)
    }

    /**
     * Pushes the same config as initSuccess, so both bridges get the host config whichever way
     * initialisation ends. Only the last notice differs.
     */
    private fun initFailed(
        localContext: NativeJsBridge,
        mainContext: NativeJsBridge
    ) {
        val sdkHostConfigJson = wrapper.sdkHostConfig.toJson()
        NativeJsBridge.setSdkHostConfig(localContext.bridge, sdkHostConfigJson)
        NativeJsBridge.setSdkHostConfig(mainContext.bridge, sdkHostConfigJson)
        NativeJsBridge.nfcWalletInitialisationFailed(localContext.bridge)
    }

    /**
     * The backend removal is launched in the background and its result is ignored. The failure
     * notice is sent at once without waiting for it.
     */
    private fun onboardingFailedAndRemove(localContext: NativeJsBridge, bcCard: BCCard) {
        GlobalScope.launch {
            withContext(Dispatchers.IO) {
                wrapper.requestRemoveNfc(
                    cardReference = bcCard.reference,
                    onSuccess = {},
                    onError = {}
                )
            }
        }
        NativeJsBridge.nfcOnboardingFailed(localContext.bridge)
    }

    private fun setEnrollment(
        event: BridgeEvent,
        tokenId: String
    ) {
        // The cast holds because the only caller is the RequestSetupNfcOnboarding branch. The card
        // id is the key under which the token is stored and later read by getNfcEnrollment.
        wrapper.setNfcEnrollment(
            cardReference = (event as BridgeEvent.RequestSetupNfcOnboarding).cardId,
            nfcEnrollment = tokenId
        )
    }

    private fun paymentFailed(localContext: NativeJsBridge, error: BCUiNfcError) {
        // The provider error is converted to a DTO and then to JSON, so the JS side receives a
        // structured error.
        NativeJsBridge.nfcPaymentFailed(localContext.bridge, error.toDto().toJson())
    }

    private fun startRemoveContract(
        customNfcProvider: BCUiCustomNfcProvider,
        enrollment: String?,
        mainContext: NativeJsBridge,
        event: BridgeEvent,
        localContext: NativeJsBridge
    ) {
        // The provider call starts on an IO dispatcher thread rather than on the thread that ran
        // requestRemoveNfc's success callback.
        GlobalScope.launch(Dispatchers.IO) {
            customNfcProvider.removeOnboardedContract(
                enrollment,
                {
                    // The cast holds because the only caller passes the RequestRemoveNfcPayment
                    // event. After it, Kotlin smart-casts event, so event.cardId in the next call
                    // needs no cast.
                    NativeJsBridge.didRemoveNfcPayment(
                        localContext.bridge,
                        (event as BridgeEvent.RequestRemoveNfcPayment).cardId
                    )
                    NativeJsBridge.didRemoveNfcPayment(
                        mainContext.bridge,
                        event.cardId
                    )
                    // The stored enrollment is cleared only when the provider confirms removal. On
                    // failure the JS side is still told the payment was removed, but the
                    // enrollment stays stored.
                    wrapper.removeNfcEnrollment(event.cardId)
                },
                {
                    NativeJsBridge.didRemoveNfcPayment(
                        localContext.bridge,
                        (event as BridgeEvent.RequestRemoveNfcPayment).cardId
                    )
                    NativeJsBridge.didRemoveNfcPayment(
                        mainContext.bridge,
                        event.cardId
                    )
                }
            )
        }
    }
}
