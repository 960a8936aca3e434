/*
 * Domain identifiers that Gson serializes under their own names, BCE and BCN.
 */
package at.privatra.sdk.bluecodesdk.rust.dtos

import com.google.gson.annotations.SerializedName

enum class DomainType {
    @SerializedName("BCE")
    BCE,

    @SerializedName("BCN")
    BCN
}
