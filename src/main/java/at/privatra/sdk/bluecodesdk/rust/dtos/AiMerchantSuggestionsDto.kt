/*
 * Converts between the token-layer BC types and these Gson DTOs. Suggestions and their locations
 * are turned into DTOs. A remote suggestions request is turned into a BC request, and the location
 * conversion runs inside it.
 */
package at.privatra.sdk.bluecodesdk.rust.dtos

import at.privatra.sdk.token.BCAiMerchantSuggestion
import at.privatra.sdk.token.BCAiMerchantSuggestionLocation
import at.privatra.sdk.token.BCAiMerchantSuggestionsRequest
import at.privatra.sdk.token.BCLocation

fun SetLocationDto.toBCDto(): BCLocation {
    return BCLocation(
        longitude = longitude,
        latitude = latitude,
        accuracy = accuracy
    )
}

fun BCAiMerchantSuggestionLocation.toDto() = AiMerchantSuggestionLocationDto(
    merchantLocationId = merchantLocationId, latitude = latitude, longitude = longitude, isDeleted = isDeleted, updatedAt = updatedAt
)

fun RemoteAiMerchantSuggestionsRequestDto.toBCDto(): BCAiMerchantSuggestionsRequest =
    BCAiMerchantSuggestionsRequest(
        currentLocation = this.setLocationDto.toBCDto(),
        localSuggestionsRef = HashMap(this.localSuggestionRefDto.associate {
            // associate keeps the last pair for each key. If two refs share an id with lastUpdate
            // 5 and then 9, the map holds 9.
            it.merchantLocationId to it.lastUpdate
        })
    )

/**
 * countryCode is looked up by its name and stays null when any step yields null. A missing
 * paymentMethod or name falls back to BARCODE.
 */
fun BCAiMerchantSuggestion.toDto() = AiMerchantSuggestionDto(
    countryCode = countryCode?.let { it.name?.let { it1 -> CountryCode.firstOrNull(it1) } },
    icon = icon,
    merchantName = merchantName,
    merchantInfo = merchantInfo,
    backgroundColor = backgroundColor,
    textColor = textColor,
    vasListingId = vasListingId,
    paymentMethod = paymentMethod?.name?.let { PaymentMethods.valueOf(it) } ?: PaymentMethods.BARCODE,
    miniAppUrl = miniAppUrl,
    locations = locations.map { it.toDto() }
)
