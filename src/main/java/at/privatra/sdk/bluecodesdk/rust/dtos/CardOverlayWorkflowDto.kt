package at.privatra.sdk.bluecodesdk.rust.dtos

import com.google.gson.annotations.SerializedName

/** @suppress */
data class CardOverlayWorkflowDto(
        @SerializedName("workflowType") val workflowType: CardOverlayWorkflowType,
        @SerializedName("isCompleted") val isCompleted: Boolean,
)
