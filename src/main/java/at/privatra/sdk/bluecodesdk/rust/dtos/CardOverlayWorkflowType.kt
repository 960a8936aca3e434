/*
 * Workflow kinds an overlay can carry, which Gson reads and writes under the listed JSON names.
 */
package at.privatra.sdk.bluecodesdk.rust.dtos

import com.google.gson.annotations.SerializedName

/** @suppress */
enum class CardOverlayWorkflowType {
    /** SDD Mandate Migration */
    @SerializedName("sddMandateMigration") SDD_MANDATE_MIGRATION,

    @SerializedName("unknownWorkflow") UNKNOWN_WORKFLOW,
}
