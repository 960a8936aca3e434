/*
 * Lists the two languages, which Gson reads and writes as DE and EN.
 */
package at.privatra.sdk.bluecodesdk.rust.dtos

import com.google.gson.annotations.SerializedName

enum class LanguageTypeDto {
    @SerializedName("DE")
    DE,

    @SerializedName("EN")
    EN,
}
