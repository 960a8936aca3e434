package at.privatra.sdk.token

import com.google.gson.annotations.SerializedName

/**
 * Information about the transaction limits at a cardholder level.
 */
internal data class BCTokenDtoLimit(
    /**
     * What value has been spent and is left for payment for different time periods, for
     * the current cardholder.
     */
    @SerializedName("value")
    val value: BCTokenDtoLimitValue?,
    /** The velocity of what can be spent.  */
    @SerializedName("velocity")
    val velocity: BCTokenDtoLimitVelocity?,
    /** Maximum payment amount per transaction.  */
    @SerializedName("per_tx")
    val perTx: Int = 0
)
