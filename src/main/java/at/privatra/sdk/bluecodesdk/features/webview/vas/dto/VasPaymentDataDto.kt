/*
 * Holds payment data that Gson maps from JSON keys such as ecom_id, x-success and
 * keep_mini_app_open; every field defaults to null except resultStrategy.
 */
package at.privatra.sdk.bluecodesdk.features.webview.vas.dto

import com.google.gson.annotations.SerializedName

data class VasPaymentDataDto(
    @SerializedName("ecom_id")
    val token: String? = null,
    @SerializedName("x-success")
    var success: String? = null,
    @SerializedName("x-error")
    var error: String? = null,
    @SerializedName("x-cancel")
    var cancel: String? = null,
    @SerializedName("keep_mini_app_open")
    val internalKeepMiniAppOpen: Int? = null,
    var resultStrategy: Strategy = Strategy.FROM_MINI
) {

    /**
     * True only when keep_mini_app_open held exactly 1; null, 0 or any other number gives false.
     */
    val keepMiniAppOpen: Boolean
        get() = internalKeepMiniAppOpen == 1

    enum class Strategy {
        FROM_MAIN_VAS,
        FROM_MINI
    }

}
