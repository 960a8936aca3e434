/*
 * Builds a card-list result from a REST response by reading its JSON body into typed fields, which
 * the token package then reads through protected getters. The base class takes the raw response
 * first, and the body is parsed only when it is present. Every key is optional: a missing or
 * JSON-null key leaves its field at null, at false, or at the default given in the `optBoolean`
 * call. Card entries go through a JSON-array helper that produces DTOs, and the UI configuration
 * is parsed from a string value.
 */
package at.privatra.sdk.token;

import at.privatra.sdk.network.BCRestResponse;

import java.util.LinkedList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

final class BCTokenCardListResponse extends JwtResponse
{
    protected BCTokenCardListResponse(BCRestResponse baseResponse) throws JSONException, TokenWrapperException
    {
        super(baseResponse);

        // With no body every field keeps its Java default, so `showDefaultCard` and
        // `showCardSettingsIcon` read false here. A parsed body that lacks those keys gives true
        // instead.
        if (baseResponse.getResponseBody() == null)
        {
            return;
        }

        JSONObject json = new JSONObject(baseResponse.getResponseBody());

        if(!json.isNull("cards"))
        {
            JSONArray jarray = json.getJSONArray("cards");
            // The array is turned back into text because the helper takes a JSON string. `cards`
            // stays null when the key is missing or null.
            String souString = jarray.toString();
            cards = BCTokenJsonExtensionsKt.fromJsonArray(souString, BCTokenDtoCardResponse.class);
        }
        if (!json.isNull("new_card_url"))
        {
            newCardUrl = json.getString("new_card_url");
        }
        if (!json.isNull("webview_url"))
        {
            webviewUrl = json.getString("webview_url");
        }
        if (!json.isNull("new_webview_url"))
        {
            newWebviewUrl = json.getString("new_webview_url");
        }
        // Only an explicit false in the body turns these flags off; a missing key keeps them true.
        showDefaultCard = json.optBoolean("show_default_card", true);//default ist true

        showCardSettingsIcon = json.optBoolean("show_card_settings_icon", true);

        if (!json.isNull("ui_sdk_config"))
        {
            // The config is read as text and handed to the config parser; it stays null when the
            // key is absent.
            String uiSdkConfig = json.getString("ui_sdk_config");
            this.uiSdkConfig = BCUiSdkConfig.Companion.fromJson(uiSdkConfig);
        }
        extendedCustomTextEnabled = json.optBoolean("enable_extended_custom_text_provider", false);
        // Unlike the fields above, these three are assigned in every parsed case, and set to null
        // when the key is missing or JSON-null.
        activeUserId = json.isNull("active_user_id") ? null : json.getString("active_user_id");
        privatraId = json.isNull("privatra_id") ? null : json.getString("privatra_id");
        lastBarcode = json.isNull("last_barcode") ? null : json.getString("last_barcode");
    }

    protected final String getActiveUserId()
    {
        return activeUserId;
    }

    protected final String getPrivatraId()
    {
        return privatraId;
    }

    protected final String getLastBarcode()
    {
        return lastBarcode;
    }

    protected final String getNewWebviewUrl()
    {
        return newWebviewUrl;
    }

    protected final LinkedList<BCTokenDtoCardResponse> getCards()
    {
        return cards;
    }

    protected final String getNewCardUrl()
    {
        return newCardUrl;
    }

    protected final String getWebviewUrl()
    {
        return webviewUrl;
    }

    protected final BCUiSdkConfig getUiSdkConfig()
    {
        return uiSdkConfig;
    }

    protected final boolean isExtendedCustomTextEnabled()
    {
        return extendedCustomTextEnabled;
    }
    protected final boolean isShowCardSettingsIcon() {
        return showCardSettingsIcon;
    }

    protected final boolean isShowDefaultCard()
    {
        return showDefaultCard;
    }

    //region members
    private LinkedList<BCTokenDtoCardResponse> cards;
    private String newCardUrl;
    private String webviewUrl;
    private String newWebviewUrl;
    private boolean showDefaultCard;
    private boolean showCardSettingsIcon;
    private BCUiSdkConfig uiSdkConfig;
    private boolean extendedCustomTextEnabled;
    private String activeUserId;
    private String privatraId;
    private String lastBarcode;
}
