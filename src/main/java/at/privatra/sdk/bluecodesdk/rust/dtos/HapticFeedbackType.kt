/*
 * Lists the four haptic strengths; Gson maps each from its lowercase JSON name, such as "soft".
 */
package at.privatra.sdk.bluecodesdk.rust.dtos

import com.google.gson.annotations.SerializedName

enum class HapticFeedbackType {
    @SerializedName("soft")
    SOFT,

    @SerializedName("moderate")
    MODERATE,

    @SerializedName("strong")
    STRONG,

    @SerializedName("default")
    DEFAULT
}
