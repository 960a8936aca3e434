/*
 * Runs the success screen of the payment overlay as a short page sequence held in a relay. Each
 * new page value sets the inherited page type and message. Pages 0 and 1 also start a two-second
 * timer that moves on by itself. Next clicks and timer expiry both go through advancePage. The
 * reload button posts a reload-barcode event to the notification repository.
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

internal class PaymentOverlaySuccessViewModel(
    context: Context,
    paymentModel: PaymentModel,
    isMerchantTokenState: Boolean = false
) : PaymentOverlayPaymentViewModel(paymentModel) {

    companion object {
        private const val AUTO_HIDE_DELAY = 2000L
    }

    private val notificationRepository by inject<NotificationRepository>()
    override val backgroundColor = R.color.privatra_light_green

    /**
     * The first page depends on the mode: 0 shows the success text and then the merchant, while
     * merchant-token state starts at 1 and skips the success text, e.g. 1, then after 2000 ms 2,
     * the reload page.
     */
    private val page: BehaviorRelay<Int> = if (isMerchantTokenState) {
        BehaviorRelay.createDefault(1)
    } else {
        BehaviorRelay.createDefault(0)
    }

    /**
     * Replaced each time a timed page is shown, so advancePage cancels the timer of the page that
     * was last set up.
     */
    private var timer = Timer()

    init {
        buttonText.accept(context.getCustomString(R.string.bcui_paymentoverlay_successReloadButton))
        icon.accept(R.drawable.bcui_ic_success)

        disposables.add(
            onNextClicked.subscribeIO {
                advancePage()
            }
        )

        disposables.add(
            page.distinctUntilChanged().subscribeIO {
                when (it) {
                    0 -> {
                        timer = Timer()
                        timer.schedule(
                            object : TimerTask() {
                                override fun run() {
                                    advancePage()
                                }
                            },
                            AUTO_HIDE_DELAY
                        )

                        pageType.accept(PageType.AMOUNT)
                        message.accept(context.getString(R.string.bcui_paymentoverlay_success))
                    }
                    1 -> {
                        timer = Timer()
                        timer.schedule(
                            object : TimerTask() {
                                override fun run() {
                                    advancePage()
                                }
                            },
                            AUTO_HIDE_DELAY
                        )

                        pageType.accept(PageType.AMOUNT)
                        message.accept(paymentModel.merchant)
                    }
                    else -> {
                        pageType.accept(PageType.RELOAD)
                        message.accept(context.getCustomString(R.string.bcui_paymentoverlay_successReload))
                    }
                }
            }
        )

        disposables.add(
            onButtonClicked.subscribeIO {
                notificationRepository.post(BCUiCardViewEventOnReloadBarcode)
            }
        )
    }

    private fun advancePage() {
        // Cancelling first keeps a pending timer from firing after a manual click and skipping a
        // page.
        timer.cancel()
        page.accept((page.value ?: 0) + 1)
    }

}
