/*
 * Runs the token-burned screen of the payment overlay with pages held in a relay. Page 0 shows the
 * footer text and starts a two-second timer, and any later page shows the reload prompt. The timer
 * and next clicks both advance through advancePage, and the reload button posts a reload-barcode
 * event.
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

internal class PaymentOverlayTokenBurnedViewModel(
    context: Context,
    paymentModel: PaymentModel
) : PaymentOverlayPaymentViewModel(paymentModel) {

    companion object {
        private const val AUTO_HIDE_DELAY = 2000L
    }

    private val notificationRepository by inject<NotificationRepository>()
    /**
     * Reassigned when page 0 is shown; advancePage cancels it, so a click before 2000 ms stops the
     * pending auto-advance.
     */
    private var timer = Timer()
    override val backgroundColor = R.color.privatra_blue_ignore_mode
    private val page: BehaviorRelay<Int> = BehaviorRelay.createDefault(0)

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
                        message.accept(
                            context.getString(R.string.bcui_paymentoverlay_tokenBurnedFooter)
                        )
                    }
                    else -> {
                        pageType.accept(PageType.RELOAD)
                        message.accept(context.getCustomString(R.string.bcui_paymentoverlay_tokenBurnedReloadMsg))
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
        timer.cancel()
        // Increments from the shown page; the fallback to 0 only covers the nullable value, since
        // the relay starts with 0.
        page.accept((page.value ?: 0) + 1)
    }
}
