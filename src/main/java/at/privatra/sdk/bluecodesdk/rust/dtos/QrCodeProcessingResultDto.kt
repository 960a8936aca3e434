/*
 * Carries the outcome of QR code processing under Gson JSON names, and only qrCodeResult is
 * non-null. Every other field is nullable, so readers must handle a missing title, URL, headers or
 * similar value.
 */
package at.privatra.sdk.bluecodesdk.rust.dtos

import com.google.gson.annotations.SerializedName

internal data class QrCodeProcessingResultDto(
    @SerializedName("qrCodeResult")
    val qrCodeResult: QrCodeResultTypesDto,
    @SerializedName("title")
    val title: String?,
    @SerializedName("webviewUrl")
    val webviewUrl: String?,
    @SerializedName("miniAppId")
    val miniAppId: String?,
    @SerializedName("activeBankAccountRequired")
    val activeBankAccountRequired: Boolean?,
    @SerializedName("errorCode")
    val errorCode: String?,
    @SerializedName("webviewHeaders")
    val webviewHeaders: List<KeyValuePairDto>?,
    @SerializedName("userAgent")
    val userAgent: String?,
)
