package at.privatra.sdk.bluecodesdk.rust.dtos

import at.privatra.sdk.bluecodesdk.rust.models.BottomSheetContentType
import com.google.gson.annotations.SerializedName

/**
 * @suppress
 */
data class CloseBottomSheetDto(
    @SerializedName("contentType") val contentType: BottomSheetContentType,
    @SerializedName("reason") val reason: BottomSheetCloseReason?,
)
