/*
 * Exposes requests on BCTokenManagerImpl that each run one TokenApiClient call on a background
 * thread pool and deliver its String result to a callback. Each public request first runs guards
 * on the caller's thread. All except the SDK host config request check that the session is in
 * SDK_REGISTERED, and every request checks for a network connection. A failed guard throws
 * synchronously and never reaches the callback. Once the guards pass, executeBackgroundRequest
 * runs a private fetch helper that forwards to one client method. Any exception from that helper
 * is logged and reported to the callback as a BCTokenInternalException.
 */
@file:Suppress("EXPOSED_PARAMETER_TYPE", "EXPOSED_RECEIVER_TYPE", "EXPOSED_PROPERTY_TYPE", "EXPOSED_FUNCTION_RETURN_TYPE")

package at.privatra.sdk.token

import at.privatra.sdk.network.BCLog
import android.content.Context

import at.privatra.sdk.core.BCBackgroundTask
import at.privatra.sdk.network.isNetworkConnected

fun BCTokenManagerImpl.requestSdkHostConfig(context: Context, httpsClient: TokenApiClient, sdkHost: String, callback: BCTokenManager.BCTokenResultCallback<String>) {
    // No session state is checked for this request, so it is the only one usable before the SDK
    // reaches SDK_REGISTERED.
    checkNetwork(context)

    executeBackgroundRequest(callback) { fetchSdkHostConfig(httpsClient, sdkHost) }
}

fun BCTokenManagerImpl.requestCountries(context: Context, httpsClient: TokenApiClient, session: BCSession, callback: BCTokenManager.BCTokenResultCallback<String>) {
    // The state check runs before the network check, so an unregistered SDK throws
    // BCTokenNotAllowedException even when the device is offline.
    session.verifyState(BCSdkState.SDK_REGISTERED)
    checkNetwork(context)

    executeBackgroundRequest(callback) { fetchCountries(httpsClient) }
}

fun BCTokenManagerImpl.requestCountryConfig(context: Context, httpsClient: TokenApiClient, session: BCSession, countryCode: String, callback: BCTokenManager.BCTokenResultCallback<String>) {
    session.verifyState(BCSdkState.SDK_REGISTERED)
    checkNetwork(context)

    executeBackgroundRequest(callback) { fetchCountryConfig(httpsClient, countryCode) }
}

fun BCTokenManagerImpl.requestCurrencyRate(context: Context, httpsClient: TokenApiClient, session: BCSession, countryCode: String, callback: BCTokenManager.BCTokenResultCallback<String>) {
    session.verifyState(BCSdkState.SDK_REGISTERED)
    checkNetwork(context)

    executeBackgroundRequest(callback) { fetchCurrencyRate(httpsClient, countryCode) }
}

fun BCTokenManagerImpl.requestAmountModifiers(context: Context, httpsClient: TokenApiClient, session: BCSession, identifier: String, callback: BCTokenManager.BCTokenResultCallback<String>) {
    session.verifyState(BCSdkState.SDK_REGISTERED)
    checkNetwork(context)

    executeBackgroundRequest(callback) { fetchAmountModifiers(httpsClient, identifier) }
}

fun BCTokenManagerImpl.requestQrCodeInfo(context: Context, httpsClient: TokenApiClient, session: BCSession, checkinCode: String, callback: BCTokenManager.BCTokenResultCallback<String>) {
    session.verifyState(BCSdkState.SDK_REGISTERED)
    checkNetwork(context)

    executeBackgroundRequest(callback) { fetchQrCodeInfo(httpsClient, checkinCode) }
}

fun BCTokenManagerImpl.requestInAppNotifications(context: Context, httpsClient: TokenApiClient, session: BCSession, params: LinkedHashMap<String, Any>, callback: BCTokenManager.BCTokenResultCallback<String>) {
    session.verifyState(BCSdkState.SDK_REGISTERED)
    checkNetwork(context)

    executeBackgroundRequest(callback) { fetchInAppNotifications(httpsClient, params) }
}

fun BCTokenManagerImpl.sendInAppNotificationAcknowledgement(context: Context, httpsClient: TokenApiClient, session: BCSession, params: LinkedHashMap<String, Any>, callback: BCTokenManager.BCTokenResultCallback<String>) {
    session.verifyState(BCSdkState.SDK_REGISTERED)
    checkNetwork(context)

    executeBackgroundRequest(callback) { sendAcknowledgement(httpsClient, params) }
}

// region Helpers

fun BCSession.verifyState(vararg validStates: BCSdkState) {
    // The call passes if the current state equals any of validStates, so
    // verifyState(SDK_REGISTERED) returns only in that state. With no states passed, the loop is
    // skipped and the call always throws.
    val currentState = this.getSdkState()
    for (state in validStates) {
        if (currentState == state)
        {
            return
        }
    }
    throw BCTokenNotAllowedException()
}

private fun checkNetwork(context: Context) {
    // This throws on the caller's thread before any task is started, so the caller must catch
    // BCTokenNoNetworkException; it is never passed to callback.onError.
    if (!context.isNetworkConnected) {
        throw BCTokenNoNetworkException()
    }
}

private fun fetchCountries(client: TokenApiClient): String {
    return client.fetchCountries()
}

private fun fetchCountryConfig(client: TokenApiClient, countryCode: String): String {
    return client.fetchCountry(countryCode)
}

private fun fetchCurrencyRate(client: TokenApiClient, countryCode: String): String {
    return client.getCurrencyRate(countryCode)
}

private fun fetchAmountModifiers(client: TokenApiClient, cardId: String): String {
    return client.getAmountModifiers(cardId)
}

private fun fetchQrCodeInfo(client: TokenApiClient, checkinCode: String): String {
    return client.fetchQrCodeInfo(checkinCode)
}

private fun fetchInAppNotifications(client: TokenApiClient, payload: LinkedHashMap<String, Any>): String {
    return client.postInAppNotification(payload)
}

private fun sendAcknowledgement(client: TokenApiClient, payload: LinkedHashMap<String, Any>): String {
    // A null acknowledgement response is turned into an empty string, so the callback still
    // receives a non-null result.
    return client.postInAppAcknowledgement(payload).orEmpty()
}

private fun fetchSdkHostConfig(client: TokenApiClient, sdkHost: String): String {
    return client.fetchSdkHostConfig(sdkHost)
}

/**
 * The task is started at once on the shared THREAD_POOL_EXECUTOR and is not returned, so callers
 * get no handle on it. Its outcome arrives only through callback.onResult or callback.onError.
 */
private fun executeBackgroundRequest(callback: BCTokenManager.BCTokenResultCallback<String>, requestAction: () -> String) {
    val onResultCallback: (String) -> Unit = { result -> deliverResult(callback, result) }
    val onErrorCallback: (BCTokenException) -> Unit = { exception -> deliverError(callback, exception) }

    object : BCBackgroundTask<Void, Void, String>() {
        override fun handleBackground(vararg params: Void?): String {
            return requestAction()
        }

        override fun handleResult(result: String) {
            onResultCallback(result)
        }

        /**
         * Every exception from requestAction, including a BCTokenException thrown by the client,
         * is logged by message only and replaced by a fresh BCTokenInternalException. The callback
         * therefore never sees the original type or message.
         */
        override fun handleError(error: Exception) {
            BCLog.e("BCTokenManager", error.message)
            onErrorCallback(BCTokenInternalException())
        }
    }.executeOnExecutor(BCBackgroundTask.THREAD_POOL_EXECUTOR)
}

private fun deliverResult(callback: BCTokenManager.BCTokenResultCallback<String>, result: String) {
    callback.onResult(result)
}

private fun deliverError(callback: BCTokenManager.BCTokenResultCallback<String>, error: BCTokenException) {
    callback.onError(error)
}

// endregion
