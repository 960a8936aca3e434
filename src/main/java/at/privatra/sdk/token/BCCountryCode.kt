/*
 * Country codes whose Gson JSON form is the lowercase two-letter value, for example AT as "at".
 */
package at.privatra.sdk.token

import com.google.gson.annotations.SerializedName

enum class BCCountryCode {
    @SerializedName("at")
    AT,

    @SerializedName("de")
    DE,

    @SerializedName("it")
    IT,

    @SerializedName("eu")
    EU,

    @SerializedName("ng")
    NG,
}
