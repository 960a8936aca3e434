package at.privatra.sdk.bluecodesdk.rust.models

import com.google.gson.annotations.SerializedName

/**
 * Internal class to hold one page of tutorial data.
 * @property title title
 * @property titleColor title color
 * @property body body
 * @property bodyColor body color
 * @property imageUrl image URL
 * @property primaryButton primary button (can be null)
 * @property secondaryButton secondary button (can be null)
 */
data class TutorialPage(

    @SerializedName("title")
    val title: String,

    @SerializedName("titleColor")
    val titleColor: String?,

    @SerializedName("body")
    val body: String,

    @SerializedName("bodyColor")
    val bodyColor: String?,

    @SerializedName("imageUrl")
    val imageUrl: String?,

    @SerializedName("primaryButton")
    val primaryButton: TutorialButton?,

    @SerializedName("secondaryButton")
    val secondaryButton: TutorialButton?
)
