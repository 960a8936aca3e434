/*
 * Drives a two-page payment overlay for the merchant-token flow: page 0 asks for confirmation and
 * shows the merchant, and any other page shows the confirmed state. The private page relay feeds
 * onPageChanged through distinctUntilChanged, and button clicks push 1 into it. The inherited
 * relays are therefore set only when the index actually changes. When isCancelled is true the
 * relay starts at 1, so the confirm page is skipped, and a later click repeats 1 and is dropped.
 */
package at.privatra.sdk.ui.features.card.paymentoverlay.payment

import android.content.Context
import at.privatra.sdk.ui.R
import at.privatra.sdk.ui.business.models.PaymentModel
import at.privatra.sdk.ui.utils.rx.subscribeIO
import com.jakewharton.rxrelay2.BehaviorRelay

internal class PaymentOverlayConfirmMerchantTokenViewModel(
    context: Context,
    paymentModel: PaymentModel,
    confirmMessage: String = context.getString(R.string.bcui_paymentoverlay_confirmButton),
    isCancelled: Boolean = false,
) : PaymentOverlayPaymentViewModel(paymentModel) {

    /**
     * Index 0 is the confirm page and any other value is the confirmed page; the subscription in
     * init receives this initial value right away.
     */
    private val page = BehaviorRelay.createDefault(
        if (isCancelled) {
            1
        } else {
            0
        }
    )

    init {
        buttonText.accept(confirmMessage)

        disposables.add(
            page
                .distinctUntilChanged()
                .subscribeIO { onPageChanged(paymentModel, isCancelled, context, it) }
        )

        disposables.add(
            onButtonClicked.subscribeIO { onConfirmClicked(it) }
        )
    }

    override val backgroundColor: Int = R.color.privatra_blue_ignore_mode

    private fun onConfirmClicked(unit: Unit) {
        // A click moves to the confirmed page; distinctUntilChanged drops repeated clicks, so
        // the confirmed branch and confirmedAction run only once.
        page.accept(1)
    }

    private fun onPageChanged(paymentModel: PaymentModel, isCancelled: Boolean, context: Context, pageIndex: Int?) {
        if (pageIndex == 0) {
            pageType.accept(PageType.CONFIRM)
            message.accept(paymentModel.merchant)
        } else {
            // In the cancelled case confirmedAction is never invoked, and the confirmed layout is
            // shown with an empty message.
            if (!isCancelled) {
                paymentModel.confirmedAction?.invoke()
            }

            pageType.accept(PageType.CONFIRMED)
            message.accept(
                if (isCancelled) {
                    ""
                } else {
                    context.getString(R.string.bcui_paymentoverlay_confirmed)
                }
            )
            icon.accept(R.drawable.bcui_ic_privatra_white)
        }

    }
}
