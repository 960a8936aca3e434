package at.privatra.sdk.bluecodesdk.rust.dtos

import com.google.gson.annotations.SerializedName

/**
 * Wrapper for array JSON conversions.
 */
internal data class NativeJsBridgeArrayWrapperDto<T>(
    @SerializedName("data")
    val data: T,
    @SerializedName("updatedAt")
    val updatedAt: Long? = null
)
