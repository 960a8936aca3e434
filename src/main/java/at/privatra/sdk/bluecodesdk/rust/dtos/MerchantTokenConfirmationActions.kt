/*
 * Lists the merchant-token confirmation actions, each paired with its string form.
 */
package at.privatra.sdk.bluecodesdk.rust.dtos

internal enum class MerchantTokenConfirmationActions(val value: String) {
    APPROVED("approved"),
    CANCEL("cancel"),
    UNKNOWN_ACTION_TYPE("unknownActionType")
}
