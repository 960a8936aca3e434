/*
 * Gson-mapped onboarding request holding an optional bic.
 */
package at.privatra.sdk.bluecodesdk.rust.dtos

import at.privatra.sdk.bluecodesdk.rust.extenstions.tryFromJsonToClass

import com.google.gson.annotations.SerializedName

internal data class OpenOnboardingRequestDto(
    @SerializedName("bic") val bic: String? = null,
) {
    /**
     * A null payload, or a null result from tryFromJsonToClass, gives a default request with a
     * null bic.
     */
    fun fromJson(payload: String?): OpenOnboardingRequestDto = payload?.tryFromJsonToClass(OpenOnboardingRequestDto::class.java) ?: OpenOnboardingRequestDto()
}
