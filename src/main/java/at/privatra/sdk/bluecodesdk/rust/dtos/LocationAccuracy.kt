/*
 * Lists location accuracy levels, from best and ten metres through three kilometres to
 * best-for-navigation, each serialized by Gson under its camelCase name.
 */
package at.privatra.sdk.bluecodesdk.rust.dtos

import com.google.gson.annotations.SerializedName

enum class LocationAccuracy {

    @SerializedName("best")
    BEST,

    @SerializedName("nearestTenMeters")
    NEAREST_TEN_METERS,

    @SerializedName("hundredMeters")
    HUNDRED_METERS,

    @SerializedName("kilometer")
    KILOMETER,

    @SerializedName("threeKilometers")
    THREE_KILOMETERS,

    @SerializedName("bestForNavigationAccuracy")
    BEST_FOR_NAVIGATION_ACCURACY,
}
