/*
 * Resolves the URL the SDK should load for each kind of web page, plus an optional second
 * "overlay" URL for a few page types. Most URLs come from callback-based token manager requests
 * that awaitCallback turns into suspend calls. The rest come from the page type's own data, the
 * custom onboarding provider or the default locale. Failed URL requests are mostly reported as
 * BCUiInvalidUrlError, while the tutorial lookup returns null instead. The VAS URL gets one
 * delayed retry when the token SDK reports that it is locked.
 */
package at.privatra.sdk.bluecodesdk.business.token

import at.privatra.sdk.bluecodesdk.business.models.BCUiInvalidUrlError
import at.privatra.sdk.bluecodesdk.business.models.WebPageType
import at.privatra.sdk.bluecodesdk.business.models.WebPageTypeActivities
import at.privatra.sdk.bluecodesdk.business.models.WebPageTypeCardOverlay
import at.privatra.sdk.bluecodesdk.business.models.WebPageTypeContinueOnboarding
import at.privatra.sdk.bluecodesdk.business.models.WebPageTypeCustomVasWebView
import at.privatra.sdk.bluecodesdk.business.models.WebPageTypeCustomWebView
import at.privatra.sdk.bluecodesdk.business.models.WebPageTypeECommercePaymentResult
import at.privatra.sdk.bluecodesdk.business.models.WebPageTypeMenu
import at.privatra.sdk.bluecodesdk.business.models.WebPageTypeMerchants
import at.privatra.sdk.bluecodesdk.business.models.WebPageTypeOnboarding
import at.privatra.sdk.bluecodesdk.business.models.WebPageTypePaymentResult
import at.privatra.sdk.bluecodesdk.business.models.WebPageTypeQRCodeResult
import at.privatra.sdk.bluecodesdk.business.models.WebPageTypeSuspended
import at.privatra.sdk.bluecodesdk.business.models.WebPageTypeVas
import at.privatra.sdk.bluecodesdk.business.models.WebPaymentResultType
import at.privatra.sdk.bluecodesdk.business.provider.ProviderRepository
import at.privatra.sdk.bluecodesdk.injection.KoinComponent
import at.privatra.sdk.bluecodesdk.utils.coroutines.awaitCallback
import at.privatra.sdk.token.BCCard
import at.privatra.sdk.token.BCTokenManager
import at.privatra.sdk.token.BCTokenSDKLockedException
import at.privatra.sdk.token.BCTutorial

import java.util.Locale

import kotlinx.coroutines.delay
import kotlinx.coroutines.flow.MutableSharedFlow

import timber.log.Timber

//region Misc constants
internal const val ACCOUNT_NOT_AVAILABLE_URL_DE = "https://wallet-help.example/de/hilfe/app/konto-nicht-verfuegbar/"
/**
 * The German variant is chosen only when the default locale equals Locale.GERMAN; otherwise this
 * English one is used.
 */
internal const val ACCOUNT_NOT_AVAILABLE_URL_EN = "https://wallet-help.example/en/help/app/account-not-available/"

//endregion

//region Coroutine Constants
private const val TOKEN_SDK_LOAD_VAS_RETRY_MS = 250L

//endregion

internal class WebRepositoryImpl(
    private val tokenManager: BCTokenManager,
    private val providerRepository: ProviderRepository
) : WebRepository,
    KoinComponent {

    //region Flows

    private val cardIds: MutableSharedFlow<String> = MutableSharedFlow()

    //endregion

    //region Internal functions

    private suspend fun getMerchantsUrl(): String = try {
        // Any failure of the request, whatever its type, is rethrown as BCUiInvalidUrlError, so
        // callers never see the original exception.
        awaitCallback<String> {
            tokenManager.requestDiscoverViewUrl(it)
        }
    } catch (e: Exception) {
        throw BCUiInvalidUrlError
    }

    /**
     * The tutorial only feeds the optional onboarding overlay, so failures are swallowed into null
     * rather than thrown.
     */
    private suspend fun getTutorialPrimaryUrl(): String? {
        val tutorialData = try {
            awaitCallback<BCTutorial> {
                tokenManager.requestTutorial(it)
            }
        } catch (e: Exception) {
            null
        }

        // Only the first tutorial page is read; an empty page list or a missing button or URL also
        // gives null.
        return tutorialData?.pages?.firstOrNull()?.primaryButton?.url
    }

    private suspend fun getNewCardUrl(): String = try {
        awaitCallback {
            tokenManager.getNewCardUrl(it)
        }
    } catch (e: Exception) {
        throw BCUiInvalidUrlError
    }

    private suspend fun getPaymentResultUrl(): String = try {
        awaitCallback {
            tokenManager.requestVasPaymentSuccessUrl(it)
        }
    } catch (e: Exception) {
        throw BCUiInvalidUrlError
    }

    /**
     * useRecursion allows exactly one retry. Locked, wait 250 ms, call again with false; locked
     * again means BCUiInvalidUrlError. So there are at most two attempts.
     */
    private suspend fun loadVasUrl(useRecursion: Boolean = true): String {
        return try {
            awaitCallback {
                tokenManager.getBottomSheetWebViewUrl(it)
            }
        } catch (e: Exception) {
            Timber.e(e, "Failed to load vas url.")
            when (e) {
                is BCTokenSDKLockedException -> {
                    if (useRecursion) {
                        Timber.d("Retry loading vas url.")
                        // delay suspends without blocking the thread, and the retry passes false
                        // so the recursion ends after one level.
                        delay(TOKEN_SDK_LOAD_VAS_RETRY_MS)
                        loadVasUrl(false)
                    } else {
                        throw BCUiInvalidUrlError
                    }
                }

                else -> {
                    // Errors other than the locked state are not retried.
                    throw BCUiInvalidUrlError
                }
            }
        }
    }

    //endregion

    //region RepositoryImpl interface implementation

    override suspend fun getUrl(pageType: WebPageType): String {
        // The when is used as a String expression without an else branch, so every WebPageType
        // subtype must be handled here or the code will not compile.
        return when (pageType) {
            is WebPageTypeVas -> loadVasUrl()
            is WebPageTypeMerchants -> getMerchantsUrl()
            is WebPageTypeActivities -> getTimelineUrl()
            is WebPageTypePaymentResult -> getPaymentResultUrl()
            is WebPageTypeOnboarding -> {
                val newCardUrl = getNewCardUrl()
                val onboardingProviderCustomParams: String? =
                    providerRepository.customOnboardingProvider?.getCustomOnboardingUrlParam()
                // The custom parameter string is appended verbatim. For example, "…/card" plus
                // "?ref=x" gives "…/card?ref=x". With no provider or no parameter the card URL is
                // returned unchanged.
                val paramString = onboardingProviderCustomParams ?: ""
                "$newCardUrl$paramString"
            }

            is WebPageTypeContinueOnboarding -> getCardPortalUrl(pageType.cardReference)
            is WebPageTypeSuspended -> {
                // Equality also compares country, so a locale such as German-Austria does not
                // equal Locale.GERMAN and falls through to the English page.
                if (Locale.getDefault() == Locale.GERMAN) ACCOUNT_NOT_AVAILABLE_URL_DE else ACCOUNT_NOT_AVAILABLE_URL_EN
            }

            is WebPageTypeMenu -> {
                with(pageType) {
                    // A menu item without a URL cannot be shown, so it is reported like a failed
                    // request.
                    menuItem.menuItemUrl ?: throw BCUiInvalidUrlError
                }
            }

            is WebPageTypeCardOverlay -> {
                with(pageType) {
                    cardOverlayButton.url ?: throw BCUiInvalidUrlError
                }
            }

            is WebPageTypeECommercePaymentResult -> getPaymentResultUrl()
            is WebPageTypeQRCodeResult -> {
                // In the bottom sheet the VAS page is the main URL and the QR URL becomes the
                // overlay (see getOverlayUrl). Otherwise the QR URL is loaded directly.
                if (pageType.openInBottomSheet) {
                    loadVasUrl()
                } else {
                    pageType.url
                }
            }

            is WebPageTypeCustomWebView -> {
                pageType.url
            }

            is WebPageTypeCustomVasWebView -> {
                pageType.url
            }
        }
    }

    /**
     * The mutable flow itself is handed out, so holders can also emit. It has no replay, so
     * collectors only get values emitted after they subscribe.
     */
    override fun getCurrentCardId() = cardIds

    /**
     * Returns a secondary URL for only three page types; all others, and QR pages not shown in a
     * bottom sheet, get null.
     */
    override suspend fun getOverlayUrl(pageType: WebPageType): String? {
        return when (pageType) {
            is WebPageTypeOnboarding -> {
                getTutorialPrimaryUrl()
            }

            is WebPageTypeECommercePaymentResult -> {
                // The enum is matched exhaustively, so each result type maps to its own callback
                // URL from the payment data, which may itself be null.
                when (pageType.paymentResultType) {
                    WebPaymentResultType.SUCCESS -> pageType.paymentData.xSuccess
                    WebPaymentResultType.ERROR -> pageType.paymentData.xError
                    WebPaymentResultType.CANCEL -> pageType.paymentData.xCancel
                }
            }

            is WebPageTypeQRCodeResult -> {
                if (pageType.openInBottomSheet) {
                    pageType.url
                } else {
                    null
                }
            }

            else -> null
        }
    }

    // endregion

    /**
     * Get the bcSDK activities url
     */
    private suspend fun getTimelineUrl(): String = try {
        awaitCallback<String> {
            tokenManager.requestTimelineViewUrl(it)
        }
    } catch (e: Exception) {
        throw BCUiInvalidUrlError
    }

    /**
     * getCardDetail returns a card directly and also delivers one through the callback. The
     * callback result wins, and the direct result is used when the callback fails or lacks a
     * portal URL.
     */
    private suspend fun getCardPortalUrl(cardReference: String): String {
        // The card returned directly by the token manager serves as fallback
        var cachedCard: BCCard? = null
        val cardDetail = try {
            awaitCallback<BCCard> {
                // The direct return value is captured inside the request block, so it is available
                // even if awaitCallback later throws.
                cachedCard = tokenManager.getCardDetail(cardReference, it)
            }
        } catch (e: Exception) {
            null
        }

        // When neither card has an onboarding portal URL, the page cannot be opened and
        // BCUiInvalidUrlError is thrown.
        return cardDetail?.onboardingPortalUrl
                ?: cachedCard?.onboardingPortalUrl
                ?: throw BCUiInvalidUrlError
    }
}
