/*
 * Shows that a merchant token was revoked: first an amount page with the merchant name, then a
 * reload page with the revoked message, reached after two seconds or on a next click. Page changes
 * come from the private page relay through distinctUntilChanged, and onTimeout cancels the timer
 * and moves the index up by one. The button only posts BCUiCardViewEventOnReloadBarcode through
 * the injected NotificationRepository and leaves the page unchanged.
 */
package at.privatra.sdk.ui.features.card.paymentoverlay.payment

import android.content.Context
import at.privatra.sdk.ui.R
import at.privatra.sdk.ui.business.models.PaymentModel
import at.privatra.sdk.ui.business.notification.NotificationRepository
import at.privatra.sdk.ui.features.card.BCUiCardViewEventOnReloadBarcode
import at.privatra.sdk.ui.presentation.extensions.getCustomString
import at.privatra.sdk.ui.utils.rx.subscribeIO
import com.jakewharton.rxrelay2.BehaviorRelay
import java.util.Timer
import java.util.TimerTask
import org.koin.core.component.inject

internal class PaymentOverlayMerchantTokenRevokedViewModel(
    context: Context,
    paymentModel: PaymentModel
) : PaymentOverlayPaymentViewModel(paymentModel) {

    companion object

    private val notificationRepository: NotificationRepository by inject()

    private val page = BehaviorRelay.createDefault(0)
    private var timeoutTimer = Timer()

    init {
        buttonText.accept(context.getCustomString(R.string.bcui_merchantTokenRequest_revokedReloadButton))
        icon.accept(R.drawable.bcui_ic_error)

        disposables.add(
            onNextClicked.subscribeIO { onNextClicked(it) }
        )

        disposables.add(
            page
                .distinctUntilChanged()
                .subscribeIO { onPageChanged(paymentModel, context, it) }
        )

        disposables.add(
            onButtonClicked.subscribeIO { onReloadClicked(it) }
        )
    }

    private fun onNextClicked(unit: Unit) {
        onTimeout()
    }

    private fun onReloadClicked(unit: Unit) {
        notificationRepository.post(BCUiCardViewEventOnReloadBarcode)
    }

    override val backgroundColor: Int = R.color.privatra_light_red

    private fun onPageChanged(paymentModel: PaymentModel, context: Context, pageIndex: Int?) {
        // Every index other than 0 shows the reload page, so repeated timeouts or clicks set the
        // same reload state again.
        if (pageIndex != 0) {
            pageType.accept(PageType.RELOAD)
            message.accept(context.getCustomString(R.string.bcui_merchantTokenRequest_revokedReload))
        } else {
            // A fresh Timer is created here because a java.util.Timer that has been cancelled
            // rejects new tasks, and onTimeout cancels it.
            timeoutTimer = Timer()
            timeoutTimer.schedule(object : TimerTask() {
                override fun run() {
                    onTimeout()
                }
            }, 2000)

            pageType.accept(PageType.AMOUNT)
            message.accept(paymentModel.merchant)
        }
    }

    internal fun onTimeout() {
        timeoutTimer.cancel()
        // A null value counts as 0, so the first timeout or next click gives page 1.
        page.accept((page.value ?: 0) + 1)
    }
}
