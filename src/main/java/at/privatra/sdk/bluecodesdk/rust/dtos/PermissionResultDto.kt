/*
 * Pairs a permission type with a boolean outcome for it.
 */
package at.privatra.sdk.bluecodesdk.rust.dtos

internal data class PermissionResultDto(
    val permissionType: PermissionTypeDto,
    val value: Boolean,
)
