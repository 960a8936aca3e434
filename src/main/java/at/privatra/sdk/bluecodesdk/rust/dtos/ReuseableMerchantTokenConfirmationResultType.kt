/*
 * Outcomes of confirming a reusable merchant token, serialized by Gson under the annotated names.
 */
package at.privatra.sdk.bluecodesdk.rust.dtos

import com.google.gson.annotations.SerializedName

enum class ReuseableMerchantTokenConfirmationResultType {
    @SerializedName("approved")
    APPROVED,

    @SerializedName("declined")
    DECLINED,

    @SerializedName("canceledByUser")
    CANCELED_BY_USER,

    @SerializedName("timeout")
    TIMEOUT,

    @SerializedName("unknownActionType")
    UNKNOWN_ACTION_TYPE;

    companion object {
        /**
         * Maps raw status strings rather than the Gson names: "recurring_token_confirmed" gives
         * APPROVED, "recurring_token_declined" gives DECLINED, and any other string gives
         * UNKNOWN_ACTION_TYPE, so CANCELED_BY_USER and TIMEOUT never come from here.
         */
        fun toDto(value: String): ReuseableMerchantTokenConfirmationResultType {
            return when(value) {
                "recurring_token_confirmed" -> APPROVED
                "recurring_token_declined" -> DECLINED
                else -> UNKNOWN_ACTION_TYPE
            }
        }
    }
}
