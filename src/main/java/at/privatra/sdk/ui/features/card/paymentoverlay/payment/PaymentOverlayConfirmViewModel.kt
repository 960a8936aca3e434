/*
 * Runs a confirm overlay that always starts on page 0, which shows the merchant, and moves to a
 * confirmed page when the button is clicked. Clicks feed the private page relay. Its distinct
 * values drive onPageChanged, which sets the page type, message and icon on the inherited relays.
 */
package at.privatra.sdk.ui.features.card.paymentoverlay.payment

import android.content.Context
import at.privatra.sdk.ui.R
import at.privatra.sdk.ui.business.models.PaymentModel
import at.privatra.sdk.ui.utils.rx.subscribeIO
import com.jakewharton.rxrelay2.BehaviorRelay

internal class PaymentOverlayConfirmViewModel(
    context: Context,
    paymentModel: PaymentModel
) : PaymentOverlayPaymentViewModel(paymentModel) {

    /**
     * Starting at 0 means the subscription in init shows the confirm page as soon as the view
     * model is built.
     */
    private val page = BehaviorRelay.createDefault(0)

    init {
        buttonText.accept(context.getString(R.string.bcui_paymentoverlay_confirmButton))

        disposables.add(
            page
                .distinctUntilChanged()
                .subscribeIO { onPageChanged(paymentModel, context, it) }
        )

        disposables.add(
            onButtonClicked.subscribeIO { onConfirmClicked(it) }
        )
    }

    override val backgroundColor: Int = R.color.privatra_blue_ignore_mode

    private fun onConfirmClicked(unit: Unit) {
        // Every button click moves to page 1; repeated values are dropped by
        // distinctUntilChanged, so confirmedAction runs only once.
        page.accept(1)
    }

    private fun onPageChanged(paymentModel: PaymentModel, context: Context, pageIndex: Int?) {
        if (pageIndex == 0) {
            pageType.accept(PageType.CONFIRM)
            message.accept(paymentModel.merchant)
        } else {
            // confirmedAction runs before the confirmed page is published; if the action is null
            // it is skipped, but the page still changes.
            paymentModel.confirmedAction?.invoke()

            pageType.accept(PageType.CONFIRMED)
            message.accept(context.getString(R.string.bcui_paymentoverlay_confirmed))
            icon.accept(R.drawable.bcui_ic_privatra_white)
        }

    }
}
