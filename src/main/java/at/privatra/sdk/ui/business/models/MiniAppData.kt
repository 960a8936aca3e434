/*
 * Holds mini-app launch parameters as a JSON string and pulls fields out of it during
 * construction. Only params and isOverlayWebView are parcelled, so the derived fields are computed
 * again after unparcelling.
 */
package at.privatra.sdk.ui.business.models

import android.os.Parcelable
import kotlinx.parcelize.IgnoredOnParcel
import kotlinx.parcelize.Parcelize
import org.json.JSONObject

@Parcelize
internal data class MiniAppData(
    val params: String,
    val isOverlayWebView: Boolean
) : Parcelable {
    /**
     * getString throws JSONException for a missing key, so construction fails unless ecom_id and
     * all three callback keys are present.
     */
    @IgnoredOnParcel
    val code: String = getStringParam("ecom_id")
    @IgnoredOnParcel
    val xSuccess: String = getStringParam("x-success")
    @IgnoredOnParcel
    val xError: String = getStringParam("x-error")
    @IgnoredOnParcel
    val xCancel: String = getStringParam("x-cancel")
    @IgnoredOnParcel
    val internalKeepMiniAppOpen = optIntParam("keep_mini_app_open")

    /**
     * optInt gives 0 for a missing key, so only an explicit value of 1 keeps the mini app open.
     */
    val keepMiniAppOpen: Boolean
        get() = internalKeepMiniAppOpen == 1

    private fun optIntParam(paramName: String) =
        JSONObject(params)
            .optInt(paramName)

    private fun getStringParam(paramName: String) =
        JSONObject(params)
            .getString(paramName)

    override fun toString(): String {
        return "MiniAppData(params=$params, isOverlayWebView=$isOverlayWebView)"
    }
}
