/*
 * Converts BCUiLanguage to LanguageTypeDto and, by matching constant name, to BCLanguage.
 */
package at.privatra.sdk.bluecodesdk.public_.models

import at.privatra.sdk.bluecodesdk.rust.dtos.LanguageTypeDto
import at.privatra.sdk.token.BCLanguage

fun BCUiLanguage.toDto(): LanguageTypeDto {
    return when (this) {
        // IT falls back to EN here.
        BCUiLanguage.DE -> LanguageTypeDto.DE
        else -> LanguageTypeDto.EN
    }
}

fun BCUiLanguage.toBCLanguage(): BCLanguage {
    return BCLanguage.valueOf(this.name)
}
