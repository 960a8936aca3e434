/*
 * Function object that returns the common cancel button text, which may be null, from a native
 * translation DTO.
 */
package at.privatra.sdk.bluecodesdk.business.token

import at.privatra.sdk.bluecodesdk.rust.dtos.NativeTranslationDto

internal object CommonButtonCancelMapper : (NativeTranslationDto) -> String? {
    override fun invoke(it: NativeTranslationDto): String? = it.commonButtonCancel
}
