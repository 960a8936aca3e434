/*
 * Gson-mapped holder of optional English and German translation DTOs; validate checks only the
 * languages that are present.
 */
package at.privatra.sdk.bluecodesdk.rust.dtos

import com.google.gson.annotations.SerializedName

data class NativeUiTranslationProviderDto(
    @SerializedName("en") val en: NativeTranslationDto?,
    @SerializedName("de") val de: NativeTranslationDto?
) {
    fun validate() {
        en?.validate()
        de?.validate()
    }

    companion object
}
