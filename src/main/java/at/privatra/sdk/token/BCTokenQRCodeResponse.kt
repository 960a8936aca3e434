/*
 * Turns an optional REST response body into a QR-code result: an action plus the fields that
 * action uses. The constructor parses the body as JSON and reads "action" first. It then fills
 * only the field group for that action: URL, mini app, card flag, headers and user agent for the
 * three webview actions, or title, message and error code for success and error. A null result or
 * body, or a missing or unknown action, leaves every field null. A body that is not a JSON object
 * makes JSONObject throw out of the constructor.
 */
package at.privatra.sdk.token

import at.privatra.sdk.network.BCRestResponse
import org.json.JSONObject

class BCTokenQRCodeResponse(result: BCRestResponse?) {

    enum class QRCodeAction(private val value: String) {
        SILENT("silent"),
        WEBVIEW("webview"),
        WEBVIEW_INTERNAL("new_webview"),
        ALIPAY_PLUS_WEBVIEW("alipay_plus_webview"),
        SUCCESS("success"),
        ERROR("error");

        companion object {
            /**
             * Scans the constants in declaration order and compares ignoring case, so "WebView"
             * gives WEBVIEW; a string matching no constant gives null.
             */
            fun getValue(value: String): QRCodeAction? {
                for (action in values()) {
                    if (action.value.equals(value, ignoreCase = true)) {
                        return action
                    }
                }
                return null
            }
        }
    }

    var action: QRCodeAction? = null

    var title: String? = null
    var message: String? = null
    var errorCode: String? = null

    var webViewUrl: String? = null
    var miniAppId: String? = null
    var activeCardRequired: Boolean? = null
    var webViewHeaders: String? = null
    var userAgent: String? = null

    init {
        result?.responseBody?.let { body ->
            val json = JSONObject(body)

            // isNull is true both for a missing key and for JSON null, and either case leaves
            // action null.
            if (!json.isNull("action")) {
                this.action =
                    QRCodeAction.getValue(
                        json.getString("action")
                    )
            }

            when (this.action) {
                // With no action or SILENT, no other key is read, so every other field stays null.
                null, QRCodeAction.SILENT -> {} /* do nothing */
                QRCodeAction.WEBVIEW,
                QRCodeAction.WEBVIEW_INTERNAL,
                QRCodeAction.ALIPAY_PLUS_WEBVIEW -> {
                    if (!json.isNull("webview_url")) {
                        this.webViewUrl = json.getString("webview_url")
                    }

                    if (!json.isNull("data")) {
                        // "data" is read as a string and parsed again as its own JSON object; text
                        // that is not a JSON object throws JSONException here.
                        val dataJson = JSONObject(json.getString("data"))

                        if (!dataJson.isNull("mini_app_id")) {
                            this.miniAppId = dataJson.getString("mini_app_id")
                        }
                        // This is set whenever "data" is present, false when the key is absent or
                        // not a boolean, and stays null when "data" itself is absent.
                        this.activeCardRequired =
                            dataJson.optBoolean("active_bank_account_required", false)
                    }

                    if (!json.isNull("webview_headers")) {
                        this.webViewHeaders = json.getString("webview_headers")
                    }

                    if (!json.isNull("user_agent")) {
                        this.userAgent = json.getString("user_agent")
                    }
                }
                QRCodeAction.SUCCESS,
                QRCodeAction.ERROR -> {
                    if (!json.isNull("title")) {
                        this.title = json.getString("title")
                    }

                    if (!json.isNull("message")) {
                        this.message = json.getString("message")
                    }

                    if (!json.isNull("error_code")) {
                        this.errorCode = json.getString("error_code")
                    }
                }
            }
        }
    }
}
