/*
 * Carries one haptic feedback type, which Gson reads from the hapticFeedbackType key.
 */
package at.privatra.sdk.bluecodesdk.rust.dtos

import com.google.gson.annotations.SerializedName

data class HapticFeedbackDto(
    @SerializedName("hapticFeedbackType")
    val hapticFeedbackType: HapticFeedbackType
)
