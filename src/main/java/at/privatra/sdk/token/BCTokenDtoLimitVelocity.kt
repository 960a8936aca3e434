package at.privatra.sdk.token

import com.google.gson.annotations.SerializedName

/** The velocity of what can be spent.  */
internal data class BCTokenDtoLimitVelocity(
    /** How much per hour can be spent for the current cardholder.  */
    @SerializedName("p1h")
    val p1h: Int = 0,
    /** How much per day can be spent for the current cardholder.  */
    @SerializedName("p1d")
    val p1d: Int = 0
)
