/*
 * Lists permission kinds with their Gson JSON names, though UNKNOWN_PERMISSION is written as
 * "unknownPermissionType" rather than under its own name.
 */
package at.privatra.sdk.bluecodesdk.rust.dtos

import com.google.gson.annotations.SerializedName

enum class PermissionTypeDto {
    @SerializedName("location")
    LOCATION,

    @SerializedName("notification")
    NOTIFICATION,

    @SerializedName("camera")
    CAMERA,

    @SerializedName("unknownPermissionType")
    UNKNOWN_PERMISSION,
}
