/*
 * Code symbologies to render, written by Gson as barcode and qrCode.
 */
package at.privatra.sdk.bluecodesdk.rust.dtos

import com.google.gson.annotations.SerializedName

enum class RenderTypesDto {
    @SerializedName("barcode")
    BARCODE,

    @SerializedName("qrCode")
    QR_CODE,
}
