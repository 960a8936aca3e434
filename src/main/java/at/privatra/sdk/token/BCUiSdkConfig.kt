/*
 * Holds the SDK's UI feature switches and converts them to and from a nested JSON string. toJson
 * groups the flags into "vas", "external_callbacks" and a "card" object with a nested "header",
 * then adds top-level booleans and a list of suggestion payment method ids. fromJson reads the
 * same layout back. Two flags are stored as ids in one array rather than as booleans, so toJson
 * rebuilds the array from them and fromJson tests the array for each id.
 */
package at.privatra.sdk.token

import org.json.JSONArray
import org.json.JSONException
import org.json.JSONObject

data class BCUiSdkConfig(
    val isCardHeader: Boolean,
    val isCardHeaderCameraButton: Boolean,
    val isCardHeaderOverflowMenu: Boolean,
    val isCardHeaderLogo: Boolean,
    val isCardBoarder: Boolean,
    val isDefaultCard: Boolean,
    val isCardCallback: Boolean,
    val isWebViewCallback: Boolean,
    val isVasView: Boolean,
    val isVasFullscreenEnabled: Boolean,
    val appType: AppType,
    val hasSuggestionsEnabled: Boolean,
    val hasDefaultPaymentMethodsEnabled: Boolean,
    val hasDefaultSuggestionsApPaymentMethodEnabled: Boolean,
    val hasDefaultSuggestionsPrivatraPaymentMethodEnabled: Boolean,
    val isPrepaidSupported: Boolean,
    val isTravelWalletSupported: Boolean,
){

    /**
     * Set only from the top-level "app_type" key in fromJson.
     */
    enum class AppType {
        MERCHANT_SCAN,
        USER_SCAN
    }

    /**
     * Builds a fresh JSON object on each call and writes every flag except appType. The keys must
     * match the ones fromJson reads, so renaming a key here means renaming it there too.
     */
    fun toJson(): String {
        // vas
        val vas: JSONObject = JSONObject()
        vas.put("is_enabled", isVasView)
        vas.put("enable_fullscreen", isVasFullscreenEnabled)

        // external callbacks
        val externalCallbacks: JSONObject = JSONObject()
        externalCallbacks.put("notify_on_payment_result", isCardCallback)
        externalCallbacks.put("notify_on_card_settings_loading", isWebViewCallback)

        // card
        val header: JSONObject = JSONObject()
        header.put("is_enabled", isCardHeader)
        header.put("show_camera", isCardHeaderCameraButton)
        header.put("show_logo", isCardHeaderLogo)

        // show_settings_icon is written on card, not inside header, even though its property name
        // refers to the header.
        val card: JSONObject = JSONObject()
        card.put("show_settings_icon", isCardHeaderOverflowMenu)
        card.put("is_border_shadow_enabled", isCardBoarder)
        card.put("show_default_card", isDefaultCard)
        card.put("header", header)

        // default suggestion payment methods
        val defaultSuggestionPaymentMethods: JSONArray = JSONArray()
        // Ids are appended in a fixed order, AP first. With both flags true the array is
        // ["apBarcode","barcode"]; with neither it is empty but is still written.
        if (hasDefaultSuggestionsApPaymentMethodEnabled) defaultSuggestionPaymentMethods.put("apBarcode")
        if (hasDefaultSuggestionsPrivatraPaymentMethodEnabled) defaultSuggestionPaymentMethods.put("barcode")

        // whole json
        val json: JSONObject = JSONObject()
        json.put("vas", vas)
        json.put("external_callbacks", externalCallbacks)
        json.put("card", card)
        json.put("has_suggestions_enabled", hasSuggestionsEnabled)
        json.put("has_default_payment_scan_methods_enabled", hasDefaultPaymentMethodsEnabled)
        json.put("default_suggestion_payment_methods", defaultSuggestionPaymentMethods)
        json.put("prepaid_supported", isPrepaidSupported)
        json.put("travel_wallet_supported", isTravelWalletSupported)
        return json.toString()
    }

    companion object {
        /**
         * Returns null only for null input. Malformed JSON, or a missing vas, external_callbacks,
         * card, card.header or default_suggestion_payment_methods, throws JSONException. Keys
         * missing inside those objects fall back to per-key defaults.
         */
        @Throws(JSONException::class)
        fun fromJson(json: String?): BCUiSdkConfig? {
            if (json == null) return null
            val jsonParse: JSONObject = JSONObject(json)

            val vas: JSONObject = jsonParse.getJSONObject("vas")
            val externalCallbacks: JSONObject = jsonParse.getJSONObject("external_callbacks")
            val card: JSONObject = jsonParse.getJSONObject("card")
            val header: JSONObject = card.getJSONObject("header")
            val defaultSuggestionPaymentMethods: JSONArray = jsonParse.getJSONArray("default_suggestion_payment_methods")
            // Copies the ids into a string array so each suggestion flag can be decided with
            // contains.
            val paymentMethods: Array<String> = Array(defaultSuggestionPaymentMethods.length()) { defaultSuggestionPaymentMethods.getString(it) }

            // Defaults differ by group: the card, header and callback flags and vas.is_enabled
            // default to true, and the remaining booleans default to false. app_type gives
            // MERCHANT_SCAN when it matches that name, ignoring case; any other value, or a
            // missing key, gives USER_SCAN.
            return BCUiSdkConfig(
                isCardHeader = header.optBoolean("is_enabled", true),
                isCardHeaderCameraButton = header.optBoolean("show_camera", true),
                isCardHeaderOverflowMenu = card.optBoolean("show_settings_icon", true),
                isCardHeaderLogo = header.optBoolean("show_logo", true),
                isCardBoarder = card.optBoolean("is_border_shadow_enabled", true),
                isDefaultCard = card.optBoolean("show_default_card", true),
                isCardCallback = externalCallbacks.optBoolean("notify_on_payment_result", true),
                isWebViewCallback = externalCallbacks.optBoolean("notify_on_card_settings_loading", true),
                isVasView = vas.optBoolean("is_enabled", true),
                isVasFullscreenEnabled = vas.optBoolean("enable_fullscreen", false),
                appType = if (jsonParse.optString("app_type", "").equals("MERCHANT_SCAN", ignoreCase = true)) AppType.MERCHANT_SCAN else AppType.USER_SCAN,
                hasSuggestionsEnabled = jsonParse.optBoolean("has_suggestions_enabled", false),
                hasDefaultPaymentMethodsEnabled = jsonParse.optBoolean("has_default_payment_scan_methods_enabled", false),
                hasDefaultSuggestionsApPaymentMethodEnabled = paymentMethods.contains("apBarcode"),
                hasDefaultSuggestionsPrivatraPaymentMethodEnabled = paymentMethods.contains("barcode"),
                isPrepaidSupported = jsonParse.optBoolean("prepaid_supported", false),
                isTravelWalletSupported = jsonParse.optBoolean("travel_wallet_supported", false),
            )
        }
    }
}
