/*
 * Lists the possible permission outcomes, and Gson reads and writes each constant under its
 * camel-case JSON name, such as "notRequested" for NOT_REQUESTED.
 */
package at.privatra.sdk.bluecodesdk.rust.dtos

import com.google.gson.annotations.SerializedName

enum class PermissionResultTypeDto {
    @SerializedName("notRequested")
    NOT_REQUESTED,

    @SerializedName("notSupported")
    NOT_SUPPORTED,

    @SerializedName("accepted")
    ACCEPTED,

    @SerializedName("rejected")
    REJECTED,

    @SerializedName("unknownPermission")
    UNKNOWN_PERMISSION,
}
