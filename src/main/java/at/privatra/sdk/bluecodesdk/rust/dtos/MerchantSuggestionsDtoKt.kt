/*
 * Converts a BCMerchantSuggestion into a MerchantSuggestionDto, filling in defaults where the DTO
 * needs a value.
 */
@file:JvmName("MerchantSuggestionsDtoKt")

package at.privatra.sdk.bluecodesdk.rust.dtos

import at.privatra.sdk.token.BCMerchantSuggestion

/**
 * A null id becomes "unknown-id", and a null payment method is looked up as "barcode"; the country
 * code is looked up only when present, otherwise it stays null.
 */
internal fun BCMerchantSuggestion.toDto(): MerchantSuggestionDto = MerchantSuggestionDto(
    id = this.id ?: "unknown-id",
    countryCode = this.countryCode?.let { CountryCode.firstOrNull(it) },
    icon = this.icon,
    latitude = this.latitude,
    longitude = this.longitude,
    distance = this.distance,
    merchantName = this.merchantName,
    merchantInfo = this.merchantInfo,
    backgroundColor = this.backgroundColor,
    textColor = this.textColor,
    vasListingId = this.vasListingId,
    paymentMethod = PaymentMethods.firstOrNull(this.paymentMethod ?: "barcode"),
    miniAppUrl = this.miniAppUrl
)
