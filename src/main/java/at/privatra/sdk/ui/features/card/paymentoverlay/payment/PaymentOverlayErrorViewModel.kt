/*
 * Shows a payment error or cancellation overlay in two stages: first an amount page with a
 * message, then a reload page. The page relay starts at 0, and entering page 0 schedules a
 * two-second Timer. Either that timer or a next click calls onTimeout, which cancels the timer and
 * advances the page. Button clicks never change the page; they only post
 * BCUiCardViewEventOnReloadBarcode through the injected NotificationRepository.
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

internal class PaymentOverlayErrorViewModel(
    context: Context,
    paymentModel: PaymentModel,
    isCancelled: Boolean = false,
    isMerchantTokenState: Boolean = false
) : PaymentOverlayPaymentViewModel(paymentModel) {

    companion object

    private val notificationRepository: NotificationRepository by inject()

    private val page = BehaviorRelay.createDefault(0)
    /**
     * A single Timer serves the instance; onTimeout only increments the page, so page 0 is entered
     * and scheduled once.
     */
    private val timeoutTimer = Timer()

    init {
        buttonText.accept(context.getCustomString(R.string.bcui_paymentoverlay_errorReloadButton))
        icon.accept(R.drawable.bcui_ic_error)

        disposables.add(
            onNextClicked.subscribeIO { onNextClicked(it) }
        )

        disposables.add(
            page
                .distinctUntilChanged()
                .subscribeIO {
                    onPageChanged(
                        isMerchantTokenState,
                        paymentModel,
                        isCancelled,
                        context,
                        it
                    )
                }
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

    private fun onPageChanged(
        isMerchantTokenState: Boolean,
        paymentModel: PaymentModel,
        isCancelled: Boolean,
        context: Context,
        pageIndex: Int?
    ) {
        // Any index above 0 is the reload page; further onTimeout calls give 2, 3 and so on, which
        // pass distinctUntilChanged and set the same reload state again.
        if (pageIndex != 0) {
            pageType.accept(PageType.RELOAD)
            message.accept(
                context.getCustomString(
                    if (isCancelled) {
                        R.string.bcui_paymentoverlay_cancelledReload
                    } else {
                        R.string.bcui_paymentoverlay_errorReload
                    }
                )
            )
        } else {
            timeoutTimer.schedule(object : TimerTask() {
                override fun run() {
                    onTimeout()
                }
            }, 2000)

            pageType.accept(PageType.AMOUNT)

            // The merchant-token state shows the merchant even when cancelled. Otherwise a
            // cancellation shows the cancelled text, and an error shows paymentModel.error, or the
            // generic error string when that is null.
            val messageText = if (isMerchantTokenState) {
                paymentModel.merchant
            } else if (isCancelled) {
                context.getString(R.string.bcui_paymentoverlay_cancelled)
            } else {
                paymentModel.error ?: context.getString(R.string.bcui_paymentoverlay_error)
            }
            message.accept(messageText)
        }
    }

    internal fun onTimeout() {
        // Cancelling discards the pending task, so a next click before 2000 ms have passed stops
        // the timer from advancing the page a second time.
        timeoutTimer.cancel()
        page.accept((page.value ?: 0) + 1)
    }
}
