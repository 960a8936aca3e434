/*
 * Holds an optional theme, a video string and looping and autoplay flags, all read by Gson.
 */
package at.privatra.sdk.bluecodesdk.rust.dtos

import com.google.gson.annotations.SerializedName

/**
 * All fields are nullable, so an absent JSON key stays null.
 */
data class WelcomeConfigDto(
    @SerializedName("theme")
    val theme: WelcomeThemeDto?,
    @SerializedName("customVideo")
    val customVideo: String?,
    @SerializedName("isVideoLooping")
    val isVideoLooping: Boolean?,
    @SerializedName("isVideoAutoPlaying")
    val isVideoAutoPlaying: Boolean?
)
