/*
 * Lists QR code result kinds that Gson writes under camel-case names, for example INTERNALWEB as
 * "internalWeb". SERVERERROR, NOCARDERROR and NONETWORKERROR are the only ones the token response
 * mapping never produces.
 */
package at.privatra.sdk.bluecodesdk.rust.dtos

import com.google.gson.annotations.SerializedName

internal enum class QrCodeResultTypesDto {
    @SerializedName("success")
    SUCCESS,

    @SerializedName("error")
    ERROR,

    @SerializedName("web")
    WEB,

    @SerializedName("internalWeb")
    INTERNALWEB,

    @SerializedName("silent")
    SILENT,

    @SerializedName("serverError")
    SERVERERROR,

    @SerializedName("noCardError")
    NOCARDERROR,

    @SerializedName("noNetworkError")
    NONETWORKERROR,

    @SerializedName("alipayPlusWebview")
    ALIPAY_PLUS_WEBVIEW,
}
