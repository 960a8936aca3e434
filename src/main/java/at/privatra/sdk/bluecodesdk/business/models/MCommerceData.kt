package at.privatra.sdk.bluecodesdk.business.models

import android.app.Activity
import android.content.Intent
import android.net.Uri
import android.text.TextUtils
import at.privatra.sdk.token.BCTokenException
import at.privatra.sdk.token.injection.BCTokenDependencyProvider

class MCommerceData(val urlScheme: Uri) {

    val code: String? = urlScheme.getQueryParameter("code")
    val token: String? = urlScheme.getQueryParameter("mcomToken")
    val merchant: String? = urlScheme.getQueryParameter("merchant")
    val displayName: String? = urlScheme.getQueryParameter("displayName")
    val price: String? = urlScheme.getQueryParameter("price")
    val currencyCode: String? = urlScheme.getQueryParameter("currency")
    val xSuccess: String? = urlScheme.getQueryParameter("x-success")
    val xError: String? = urlScheme.getQueryParameter("x-error")
    val xCancel: String? = urlScheme.getQueryParameter("x-cancel")

    @Throws(BCTokenException::class)
    fun finishWithCancel(activity: Activity) {
        xCancel?.let { Uri.parse("$it") }?.let {
            activity.startActivity(Intent(Intent.ACTION_VIEW, it))
            BCTokenDependencyProvider.tokenManager.lock()
        }
    }

    @Throws(BCTokenException::class)
    fun finishWithError(activity: Activity, error: BCTokenException) {
        xError?.let {
            Uri.parse(it).buildUpon().apply {
                if (error.message != null) {
                    appendQueryParameter("errorCode", error.message)
                }
            }.build()
        }?.let {
            activity.startActivity(Intent(Intent.ACTION_VIEW, it))
            BCTokenDependencyProvider.tokenManager.lock()
        }
    }

    @Throws(BCTokenException::class)
    fun finishWithSuccess(activity: Activity, token: String, barcode: String) {
        xSuccess?.let {
            Uri.parse(it).buildUpon().apply {
                if (!TextUtils.isEmpty(token)) {
                    appendQueryParameter("token", token)
                }
                if (!TextUtils.isEmpty(barcode)) {
                    appendQueryParameter("barcode", barcode)
                }
            }.build()
        }?.let {
            activity.startActivity(Intent(Intent.ACTION_VIEW, it))
            BCTokenDependencyProvider.tokenManager.lock()
        }
    }

    fun getRequestType(): RequestType {
        return if (urlScheme.host == "vas-request") {
            RequestType.VAS_REQUEST
        } else if (!code.isNullOrBlank()) {
            RequestType.PAYMENT_REQUEST
        } else {
            RequestType.BARCODE_REQUEST
        }
    }

    companion object {
        val ERROR_NO_ACTIVE_CARD = BCTokenException("NO_ACTIVE_CARD")
    }

    enum class RequestType {
        BARCODE_REQUEST, PAYMENT_REQUEST, VAS_REQUEST
    }
}
