/*
 * Carries the wallet, card, location, language and payment-capability state for an in-app
 * notification request. Gson maps it by camelCase names, while toParams flattens it into a
 * snake_case parameter map with a nested map for the location.
 */
package at.privatra.sdk.bluecodesdk.rust.dtos

import com.google.gson.annotations.SerializedName

data class InAppNotificationRequestDto(
    @SerializedName("currentLocation") val currentLocation: SetLocationDto?,
    @SerializedName("currentCardState") val currentCardState: CardState,
    @SerializedName("isoCountryCode") val isoCountryCode: String?,
    @SerializedName("sdkVersion") val sdkVersion: String,
    @SerializedName("walletId") val walletId: String,
    @SerializedName("language") val language: LanguageTypeDto,
    @SerializedName("isLocationEnabled") val isLocationEnabled: Boolean,
    @SerializedName("isPreciseLocationEnabled") val isPreciseLocationEnabled: Boolean,
    @SerializedName("isAlipayPaymentSupported") val isAlipayPaymentSupported: Boolean,
    @SerializedName("isNfcPaymentSupported") val isNfcPaymentSupported: Boolean,
    @SerializedName("isDmsPaymentSupported") val isDmsPaymentSupported: Boolean,
    @SerializedName("isSddContractSupported") val isSddContractSupported: Boolean,
    @SerializedName("isNoneSddContractSupported") val isNoneSddContractSupported: Boolean,
    @SerializedName("isPrepaidContractSupported") val isPrepaidContractSupported: Boolean,
) {
    /**
     * Values are sent unconverted apart from currentCardState, which is sent as its value, and
     * language, which is sent as its enum name, for example "DE".
     */
    fun toParams(): LinkedHashMap<String, Any> {
        // listOfNotNull drops null pairs, so a missing location or country code leaves the key out
        // entirely rather than mapping it to null.
        val params = listOfNotNull(
            currentLocation?.let {
                // The location is added only when both toBCDto and toRequestParamsMap return
                // non-null, and its params map becomes the nested value.
                it.toBCDto()?.toRequestParamsMap()?.let { params -> "current_location" to params }
            },
            "current_card_state" to currentCardState.value,
            isoCountryCode?.let { "iso_country_code" to it },
            "sdk_version" to sdkVersion,
            "wallet_id" to walletId,
            "language" to language.name,
            "is_location_enabled" to isLocationEnabled,
            "is_precise_location_enabled" to isPreciseLocationEnabled,
            "is_alipay_payment_supported" to isAlipayPaymentSupported,
            "is_nfc_payment_supported" to isNfcPaymentSupported,
            "is_dms_payment_supported" to isDmsPaymentSupported,
            "is_sdd_contract_supported" to isSddContractSupported,
            "is_none_sdd_contract_supported" to isNoneSddContractSupported,
            "is_prepaid_contract_supported" to isPrepaidContractSupported,
        )

        // toMap keeps the list order, so the LinkedHashMap yields keys in the order written above;
        // all keys are distinct, so no entry overwrites another.
        return LinkedHashMap(params.toMap())
    }
}
