/*
 * Wraps one permission type for a Gson-mapped permission request.
 */
package at.privatra.sdk.bluecodesdk.rust.dtos

import com.google.gson.annotations.SerializedName

data class PermissionRequestDto(
    @SerializedName("permissionType")
    val permissionType: PermissionTypeDto
)
