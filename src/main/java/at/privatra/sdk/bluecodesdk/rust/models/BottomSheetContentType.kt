package at.privatra.sdk.bluecodesdk.rust.models

import com.google.gson.annotations.SerializedName

/**
 * Indicates the type of bottom sheet
 * @param value the json string
 */
enum class BottomSheetContentType(val value: String) {

    /**
     * Content for settings.
     */
    @SerializedName("settings")
    SETTINGS("settings"),

    /**
     * Content for onboarding.
     */
    @SerializedName("onboarding")
    ONBOARDING("onboarding"),

    /**
     * Content for custom URL
     */
    @SerializedName("customUrl")
    CUSTOM_URL("customUrl"),

    /**
     * Content for custom view.
     */
    @SerializedName("custom")
    CUSTOM("custom"),

    /**
     * Content for camera.
     */
    @SerializedName("camera")
    CAMERA("camera"),

    /**
     * Content for NFC.
     */
    @SerializedName("nfc")
    NFC("nfc"),

    /**
     * Content for AlipayPlus.
     */
    @SerializedName("alipayPlus")
    ALIPAY_PLUS("alipayPlus"),

    /**
     * Unknown content type.
     */
    @SerializedName("unknownContentType")
    UNKNOWN("unknownContentType")
}
