package at.privatra.sdk.ui.features.card.paymentoverlay.message

import androidx.annotation.ColorRes
import androidx.fragment.app.Fragment

import at.privatra.sdk.ui.R
import at.privatra.sdk.ui.business.models.PaymentMessageModel
import at.privatra.sdk.ui.business.provider.ProviderRepository
import at.privatra.sdk.ui.features.card.paymentoverlay.PaymentOverlayViewModel
import at.privatra.sdk.ui.features.provider.BCUiLoadingIndicatorStyle
import at.privatra.sdk.bluecodesdk.injection.KoinComponent

import org.koin.core.component.inject

/**
 * A view model which can be added to a [PaymentOverlayView] in order to show a payment message.
 *
 * @see PaymentMessageModel
 */
class PaymentOverlayMessageViewModel(
    paymentMessageModel: PaymentMessageModel
) : PaymentOverlayViewModel(),
    KoinComponent {
    /**
     * Resolved lazily, and first read in init, so the dependency must be registered before any
     * instance is built.
     */
    val providerRepository: ProviderRepository by inject()

    /**
     * The fragment which will be shown as a loading view.
     */
    val loadingFragment: Fragment

    /**
     * The message which should appear on top of the payment overlay.
     */
    val headerMessage: String

    /**
     * The message which should appear on the bottom of the payment overlay.
     */
    val footerMessage: String

    /**
     * The background color which should be set to the payment overlay.
     */
    @ColorRes
    val backgroundColor: Int

    /**
     * If the progress view should be visible.
     */
    val isProgressVisible: Boolean

    init {
        headerMessage = paymentMessageModel.headerMessage
        footerMessage = paymentMessageModel.footerMessage
        // Construction fails with an exception when no loading view provider is set, so callers
        // must configure one first.
        loadingFragment = providerRepository.loadingViewProvider?.getLoadingView(BCUiLoadingIndicatorStyle.LIGHT)
            ?: throw Exception("Loading view provider provider not set!")
        // A revoked payment shows a red background and no progress; any other shows blue with the
        // progress view.
        backgroundColor = if (paymentMessageModel.isRevoked) R.color.privatra_light_red else R.color.privatra_blue_ignore_mode
        isProgressVisible = !paymentMessageModel.isRevoked
    }
}
