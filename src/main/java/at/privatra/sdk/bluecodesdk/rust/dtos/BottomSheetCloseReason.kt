package at.privatra.sdk.bluecodesdk.rust.dtos

import com.google.gson.annotations.SerializedName

/**
 * Gson matches the serialized names, so an unlisted reason string deserializes to null rather than
 * UNKNOWN_REASON.
 */
enum class BottomSheetCloseReason {
    /**
     * The change pin flow has ended.
     */
    @SerializedName("changePinFlow")
    CHANGE_PIN_FLOW,
    /**
     * The change biometrics flow has ended.
     */
    @SerializedName("changeBiometricsFlow")
    CHANGE_BIOMETRICS_FLOW,
    /**
     * Any other reason.
     */
    @SerializedName("unknownReason")
    UNKNOWN_REASON,
}
