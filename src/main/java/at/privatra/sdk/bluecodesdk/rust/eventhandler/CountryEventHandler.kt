/*
 * Serves country data requests by asking the BCWrapper for JSON, parsing it into DTOs and sending
 * the re-serialised result, or a failure call, back on the localContext bridge. SetCountryCode
 * alone writes state: it stores the forced country code and then pushes the host config to the
 * main bridge instead. Each matched event returns true and any other returns false.
 */
package at.privatra.sdk.bluecodesdk.rust.eventhandler

import at.privatra.sdk.bluecodesdk.business.settings.SettingsRepository
import at.privatra.sdk.bluecodesdk.business.token.BCWrapper
import at.privatra.sdk.bluecodesdk.rust.BridgeEvent
import at.privatra.sdk.bluecodesdk.rust.NativeJsBridge
import at.privatra.sdk.bluecodesdk.rust.dtos.CountryConfigDto
import at.privatra.sdk.bluecodesdk.rust.dtos.CountryDto
import at.privatra.sdk.bluecodesdk.rust.dtos.CurrencyExchangeDto
import at.privatra.sdk.bluecodesdk.rust.extenstions.fromJsonToArray
import at.privatra.sdk.bluecodesdk.rust.extenstions.fromJsonToClass
import at.privatra.sdk.bluecodesdk.rust.extenstions.toJson

internal class CountryEventHandler(
    private val wrapper: BCWrapper,
    private val settingsRepository: SettingsRepository
) : EventHandler {

    @Suppress("CyclomaticComplexMethod")
    override suspend fun handle(
        mainContext: NativeJsBridge,
        localContext: NativeJsBridge,
        event: BridgeEvent
    ): Boolean {
        return when (event) {
            is BridgeEvent.RequestCountries -> {
                // A null response leaves countries null, so the bridge gets an empty JSON list
                // rather than a failure call.
                val countries = wrapper.requestCountries()?.fromJsonToArray(CountryDto::class.java)
                countries?.let {
                    NativeJsBridge.setCountries(localContext.bridge, it.toJson())
                } ?: NativeJsBridge.setCountries(localContext.bridge, listOf<CountryDto>().toJson())
                true
            }

            is BridgeEvent.RequestCountryConfig -> {
                // A missing country code skips the request and ends in the same failure call as a
                // null response.
                val config = event.payload.iso31661Alpha2CountryCode?.let {
                    wrapper.requestCountryConfig(it)?.fromJsonToClass(CountryConfigDto::class.java)
                }
                if (config == null) {
                    NativeJsBridge.failedToFetchCountryConfig(localContext.bridge)
                } else {
                    // For these two token types the cards' offline barcodes are cleared before the
                    // config is sent.
                    if (config.tokenType == "alipay_plus" || config.tokenType == "alipay_cn") {
                        wrapper.clearOfflineApBarcodeForCards()
                    }
                    NativeJsBridge.setCountryConfig(localContext.bridge, config.toJson())
                }
                true
            }

            is BridgeEvent.RequestCurrencyExchangeRate -> {
                val rate = event.payload.iso31661Alpha2CountryCode?.let {
                    // Failure is reported when the country code is null or fromJson yields null.
                    CurrencyExchangeDto.fromJson(wrapper.requestCurrencyRate(it))
                }
                if (rate == null) {
                    NativeJsBridge.failedToFetchCurrencyExchangeRate(localContext.bridge)
                } else {
                    NativeJsBridge.setCurrencyExchangeRate(localContext.bridge, rate.toJson())
                }
                true
            }

            is BridgeEvent.SetCountryCode -> {
                // May store null; sdkHostConfig is read after this write, so the main bridge
                // receives it as it stands after the change.
                settingsRepository.forcedCountryCode = event.payload.iso31661Alpha2CountryCode
                NativeJsBridge.setSdkHostConfig(mainContext.bridge, wrapper.sdkHostConfig.toJson())
                true
            }

            else -> false
        }
    }
}
