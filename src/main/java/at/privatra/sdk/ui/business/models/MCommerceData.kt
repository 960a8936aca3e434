package at.privatra.sdk.ui.business.models

import android.app.Activity
import android.content.Intent
import android.net.Uri
import android.text.TextUtils
import androidx.core.net.toUri
import at.privatra.sdk.token.BCTokenException
import at.privatra.sdk.token.injection.BCTokenDependencyProvider

internal class MCommerceData(val urlScheme: Uri) {

    val code = urlScheme.getQueryParameter("code")
    val token get() = mcomToken
    val currencyCode get() = currency
    val merchant = urlScheme.getQueryParameter("merchant")
    private val mcomToken = urlScheme.getQueryParameter("mcomToken")
    private val currency = urlScheme.getQueryParameter("currency")

    val displayName = urlScheme.getQueryParameter("displayName")
    val price = urlScheme.getQueryParameter("price")

    val xSuccess = urlScheme.getQueryParameter("x-success")
    val xError = urlScheme.getQueryParameter("x-error")
    val xCancel = urlScheme.getQueryParameter("x-cancel")

    // a request without a code asks for a barcode
    val requestType
        get() = if (urlScheme.host == "vas-request") {
            RequestType.VAS_REQUEST
        } else {
            if (code.isNullOrBlank()) {
                RequestType.BARCODE_REQUEST
            } else {
                RequestType.PAYMENT_REQUEST
            }
        }

    enum class RequestType {
        BARCODE_REQUEST,
        PAYMENT_REQUEST,
        VAS_REQUEST
    }

    private fun openAndLock(activity: Activity, uri: Uri?) {
        uri?.let {
            activity.startActivity(Intent(Intent.ACTION_VIEW, it))
            BCTokenDependencyProvider.tokenManager.lock()
        } ?: BCTokenDependencyProvider.tokenManager.lock()
    }

    fun finishWithCancel(activity: Activity) {
        val intentString = xCancel?.toUri()

        openAndLock(activity, intentString)
    }

    fun finishWithError(activity: Activity, error: BCTokenException) {
        val intentString = xError?.let {
            val builder = it.toUri().buildUpon()
            if (error.message != null) {
                builder.appendQueryParameter("errorCode", error.message)
            }
            builder.build()
        }

        openAndLock(activity, intentString)
    }

    fun finishWithSuccess(activity: Activity, token: String, barcode: String) {
        val intentString = xSuccess?.let {
            val builder = it.toUri().buildUpon()
            if (!TextUtils.isEmpty(token)) {
                builder.appendQueryParameter("token", token)
            }
            if (!TextUtils.isEmpty(barcode)) {
                builder.appendQueryParameter("barcode", barcode)
            }
            builder.build()
        }

        openAndLock(activity, intentString)
    }

    companion object {

        private val noActiveCardError = BCTokenException("NO_ACTIVE_CARD")

        val ERROR_NO_ACTIVE_CARD: BCTokenException get() = noActiveCardError
    }
}
