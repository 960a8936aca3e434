package at.privatra.sdk.bluecodesdk.public_.provider

import at.privatra.sdk.bluecodesdk.public_.models.BCUiNfcError

import java.io.Serializable

/**
 * Extends Serializable, so implementations must avoid non-serializable fields. Results are
 * reported through the success and error callbacks rather than return values, so every suspend
 * method should end by calling exactly one of them. initialiseNfcWallet runs before any other
 * method, and startPayment and cancelPayment both take the tokenId handed out through onEnrollment
 * in startOnboarding. Calling success(false) from initialiseNfcWallet also signals failure, so
 * both failure paths need handling. checkIsDefaultPaymentApp is not suspending and returns
 * directly, so it should stay quick.
 */
public interface BCUiCustomNfcProvider: Serializable {

    /**
     * At start of the Payment, [checkIsDefaultPaymentApp] is called to determine if we have the role to be the [HostApduService]
     *
     * true = we are allowed to be the HostApduService,
     * false = we follow the role of the manually set preferred payment app
     */
    public fun checkIsDefaultPaymentApp(): Boolean

    /**
     * This function is called before calling any function of the CustomNfcProvider, to allow for startup logic.
     * Call [success] with "true" if the service was initialised successfully, otherwise call "success(false)" or [error]
     */
    public suspend fun initialiseNfcWallet(success: (Boolean) -> Unit, error: () -> Unit)

    /**
     * Resets the NFC wallet.
     */
    public suspend fun reset()

    /**
     * This function is called when Onboarding should be started.
     * Call [success] if the onboarding was started successfully, otherwise call [error]
     * Call [onEnrollment] once the user should be prompted for device authentication.
     */
    public suspend fun startOnboarding(
        cardId: String?,
        schemeId: String?,
        activationToken: String?,
        success: () -> Unit,
        error: () -> Unit,
        onEnrollment: (tokenId: String) -> Unit,
    )

    /**
     * This function is called when Onboarding should be cancelled.
     * The onboarding is defined through the [tokenId].
     * Call [success] if the onboarding was cancelled successfully, otherwise call [error]
     */
    public suspend fun cancelOnboarding(tokenId: String?, success: () -> Unit, error: () -> Unit)

    /**
     * Once an upcoming payment session is signaled to the wallet SDK via UI Callbacks, this method is called for heads up.
     * Call [success] if the payment was started successfully, otherwise call [error]
     */
    public suspend fun startPayment(
        tokenId: String?,
        useBiometrics: Boolean,
        success: () -> Unit,
        error: (BCUiNfcError) -> Unit
    )

    /**
     * Once an upcoming payment session that was started via [startPayment] is cancelled, this method is called.
     * Call [success] if the payment was cancelled successfully, otherwise call [error]
     */
    public suspend fun cancelPayment(tokenId: String?, success: () -> Unit, error: () -> Unit)

    /**
     * Remove an onboarded contract
     *
     * When the consumer application removes an already provisioned or activated card this method will be called
     *
     * @param success Callback to be called when contract removal succeeded
     * @param error Callback to be called when contract removal failed
     */
    public suspend fun removeOnboardedContract(tokenId: String?, success: () -> Unit, error: () -> Unit)
}
