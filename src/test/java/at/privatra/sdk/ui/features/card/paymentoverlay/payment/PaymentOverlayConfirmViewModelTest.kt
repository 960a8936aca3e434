/*
 * Checks that both confirm view models, the payment one and the merchant-token one, run the
 * payment's confirmedAction once even when the button relay fires twice. Each test builds its
 * model over the same PaymentModel, whose action increments a counter, and reads that counter
 * afterwards.
 */
package at.privatra.sdk.ui.features.card.paymentoverlay.payment

import at.privatra.sdk.ui.business.models.Currency
import at.privatra.sdk.ui.business.models.PaymentModel
import io.reactivex.plugins.RxJavaPlugins
import io.reactivex.schedulers.Schedulers
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment

/**
 * The payment overlay's confirm pages (payment and merchant token): the confirm button approves once, however
 * often it is pressed.
 */
@RunWith(RobolectricTestRunner::class)
class PaymentOverlayConfirmViewModelTest {
    private var approvals = 0
    /**
     * The approval action only counts calls; the amount, the default Currency and the merchant
     * name are just what a PaymentModel needs.
     */
    private val payment = PaymentModel(1250, Currency(), "Bakery", confirmedAction = { approvals++ })

    @Before
    fun setUp() {
        // Runs IO-scheduled work inline, so the approvals count is final as soon as the clicks
        // return.
        RxJavaPlugins.setIoSchedulerHandler { Schedulers.trampoline() }
    }

    @After
    fun tearDown() {
        RxJavaPlugins.reset()
    }

    @Test
    fun secondClickDoesNotApproveThePaymentAgain() {
        val model = PaymentOverlayConfirmViewModel(RuntimeEnvironment.getApplication(), payment)
        // Two presses in a row; a model that approved on every press would leave approvals at 2.
        repeat(2) { model.onButtonClicked.accept(Unit) }
        assertEquals(1, approvals)
    }

    @Test
    fun secondClickDoesNotApproveTheMerchantTokenAgain() {
        val model = PaymentOverlayConfirmMerchantTokenViewModel(RuntimeEnvironment.getApplication(), payment)
        repeat(2) { model.onButtonClicked.accept(Unit) }
        assertEquals(1, approvals)
    }
}
