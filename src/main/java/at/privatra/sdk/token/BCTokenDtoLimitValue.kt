package at.privatra.sdk.token

import com.google.gson.annotations.SerializedName

/**
 * What value has been spent and is left for payment for different time periods, for the
 * current cardholder.
 */
internal data class BCTokenDtoLimitValue(
    /** Per initiator, per week summary of spent amounts.  */
    @SerializedName("p1w")
    val p1w: Int = 0,
    /** Per initiator, per day summary of spent amounts.  */
    @SerializedName("p1d")
    val p1d: Int = 0,
    /** Per initiator, approximately per 4 day summary of spent amounts.  */
    @SerializedName("p4d")
    val p4d: Int = 0,
    /** Per initiator, approximately per 10 day summary of spent amounts.  */
    @SerializedName("p10d")
    val p10d: Int = 0) {
}
