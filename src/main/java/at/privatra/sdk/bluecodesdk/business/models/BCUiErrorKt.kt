/*
 * Maps any Exception to a BCUiError: a BCUiError is returned as is, BCTokenNoNetworkException
 * becomes BCUiNetworkError, and anything else becomes BCUiGenericError with its message, or an
 * empty string if the message is null.
 */
@file:JvmName("BCUiErrorKt")

package at.privatra.sdk.bluecodesdk.business.models

import at.privatra.sdk.token.BCTokenNoNetworkException

internal fun Exception.map(): BCUiError =
    when (this) {
        is BCUiError -> this
        is BCTokenNoNetworkException -> BCUiNetworkError
        else -> BCUiGenericError(message ?: "")
    }
