/*
 * Holds the data and Rx relays behind one payment overlay page. BehaviorRelays replay their latest
 * value to each new subscriber, so a view binding late still gets the current message, icon,
 * button text and page. PublishRelays carry taps without replay, and subclasses supply
 * backgroundColor.
 */
package at.privatra.sdk.ui.features.card.paymentoverlay.payment

import androidx.fragment.app.Fragment

import at.privatra.sdk.ui.business.models.PaymentModel
import at.privatra.sdk.ui.business.provider.ProviderRepository
import at.privatra.sdk.ui.features.card.paymentoverlay.PaymentOverlayViewModel
import at.privatra.sdk.ui.features.provider.BCUiLoadingIndicatorStyle
import at.privatra.sdk.bluecodesdk.injection.KoinComponent
import at.privatra.sdk.ui.presentation.extensions.formatAmount

import com.jakewharton.rxrelay2.BehaviorRelay
import com.jakewharton.rxrelay2.PublishRelay

import org.koin.core.component.inject

internal abstract class PaymentOverlayPaymentViewModel(
    paymentModel: PaymentModel
) : PaymentOverlayViewModel(), KoinComponent {
    val providerRepository by inject<ProviderRepository>()

    /**
     * Null when formatAmount yields no text; the view then shows headerMessage on the amount page.
     */
    val amount: String? = paymentModel.currency.formatAmount(paymentModel.amount)
    val headerMessage = paymentModel.headerMessage
    val message = BehaviorRelay.create<String>()
    val icon = BehaviorRelay.create<Int>()
    val buttonText = BehaviorRelay.create<String>()
    /**
     * Starts on AMOUNT, so a view that binds before any change draws the amount page.
     */
    val pageType = BehaviorRelay.createDefault(PageType.AMOUNT)
    val onNextClicked = PublishRelay.create<Unit>()
    val onButtonClicked = PublishRelay.create<Unit>()
    abstract val backgroundColor: Int
    /**
     * Resolved again on each access from the Koin-injected repository; throws when no loading view
     * provider is set.
     */
    val loadingFragment: Fragment
        get() = providerRepository.loadingViewProvider?.getLoadingView(BCUiLoadingIndicatorStyle.LIGHT)
            ?: throw Exception("Loading view provider provider not set!")

    enum class PageType {
        AMOUNT, RELOAD, CONFIRM, CONFIRMED
    }
}
