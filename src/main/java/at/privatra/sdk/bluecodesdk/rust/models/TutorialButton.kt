package at.privatra.sdk.bluecodesdk.rust.models

import com.google.gson.annotations.SerializedName

/**
 * Internal class to hold the data of a tutorial button.
 * @property text the button text
 * @property textColor the text color
 * @property backgroundColor the background color
 * @property url the button url
 * @property action the button action
 */
data class TutorialButton(

    @SerializedName("text")
    val text: String?,

    @SerializedName("textColor")
    val textColor: String?,

    @SerializedName("backgroundColor")
    val backgroundColor: String?,

    @SerializedName("url")
    val url: String?,

    @SerializedName("action")
    val action: String?
)
