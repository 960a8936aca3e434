/*
 * Enumerates overlay workflows, mapping their camelCase JSON strings to constants for both Gson
 * and byValue.
 */
package at.privatra.sdk.token

import com.google.gson.annotations.SerializedName

internal enum class BCTokenDtoOverlayWorkflowType(val value: String) {
    /**
     * This is an ordinary constant matched only by "unknownWorkflow"; byValue never falls back to
     * it, because unmatched strings throw NoSuchElementException.
     */
    @SerializedName("unknownWorkflow") UNKNOWN_WORKFLOW("unknownWorkflow"),
    @SerializedName("sddMandateMigration") SDD_MANDATE_MIGRATION("sddMandateMigration"),
    ;

    companion object {
        fun byValue(value: String?): BCTokenDtoOverlayWorkflowType? {
            return value?.let { entries.first { entry -> entry.value.equals(it, ignoreCase = true) } }
        }
    }
}
