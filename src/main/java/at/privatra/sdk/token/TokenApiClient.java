/*
 * Talks to the wallet backend over REST. Nearly every method fills an insertion-ordered body map,
 * picks the API host on the shared config, and builds headers with getHeader from the same method,
 * path and body the request carries. It then sends the request through the config's rest template
 * with requestSecureSync, hands the response to validateResponse, and turns the body into a
 * response object or DTO. The one config object is shared state: methods rewrite its API host per
 * call, and setters change its certificate spec, SDK host, language and dark-mode flags for all
 * later calls. In validateResponse, any status other than 200, 201 or 204 becomes a
 * BCRestHttpRequestException carrying the server's first error code when one can be read.
 */
package at.privatra.sdk.token;

import android.content.Context;
import android.text.TextUtils;
import android.util.Base64;

import at.privatra.sdk.bluecodesdk.rust.dtos.TelemetryRequestDto;
import at.privatra.sdk.bluecodesdk.rust.extenstions.JsonExtensionsKt;
import at.privatra.sdk.network.BCRestHttpRequestException;
import at.privatra.sdk.network.BCRestRequest;
import at.privatra.sdk.network.BCRestRequestCertificateSpec;
import at.privatra.sdk.network.BCRestRequestMethod;
import at.privatra.sdk.network.BCRestResponse;
import at.privatra.sdk.network.BCRestTemplate;

import java.io.UnsupportedEncodingException;
import java.net.HttpURLConnection;
import java.net.URLEncoder;
import java.util.Collections;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Package-private and final, so only code in this package can create it; each instance owns one
 * config and runs all its calls through it.
 */
final class TokenApiClient {
    /**
     * Holds the environment, session, rest template, hosts, certificate spec, language and
     * dark-mode flags. Most request methods rewrite its API host before sending, so the host it
     * holds depends on the last call made.
     */
    private BCTokenHttpsClientConfig config;

    /**
     * Builds a fresh rest template and config. Three constructor slots receive null, and the
     * language starts as DE until setLanguage changes it. The dark-mode flags come from the
     * arguments until applyDarkModeFlags replaces them.
     */
    protected TokenApiClient(Context context, BCTokenManager.Environment environment, String hostNameOverride, BCDomain defaultSdkHost, BCSession session, boolean appSupportsDarkMode, boolean forceDarkMode) {
        // The token manager's environment is mapped onto the rest template's environment by
        // constant name, so both enums must declare a constant with the same name; otherwise
        // Enum.valueOf throws IllegalArgumentException.
        final BCRestTemplate bcRestTemplate = BCRestTemplate.Builder.INSTANCE.create(BCRestTemplate.Environment.valueOf(environment.name()));
        this.config = new BCTokenHttpsClientConfig(
                context,
                environment,
                session,
                bcRestTemplate,
                null,
                defaultSdkHost,
                hostNameOverride,
                null,
                null,
                BCLanguage.DE,
                appSupportsDarkMode,
                forceDarkMode
        );
        // Starts the client pointed at the CA host; most request methods pick the host again
        // themselves before sending.
        BCTokenHttpsClientConfigKt.setApiHost(this.config, BCTokenHttpsClientConfigKt.getHostCA(this.config));
    }

    /**
     * Stores both flags on the shared config, replacing the values given to the constructor for
     * every request built afterwards.
     */
    protected final void applyDarkModeFlags(boolean appSupportsDarkMode, boolean forceDarkMode) {
        this.config.setAppSupportsDarkMode(appSupportsDarkMode);
        this.config.setForceDarkMode(forceDarkMode);
    }

    /**
     * Swaps the wallet secret with a PUT to "wallet", sending both the previous and the new secret
     * as Base64. The method returns normally only when validateResponse accepts the status, and
     * throws otherwise.
     */
    protected final void updateWalletSecret(String xWalletUUID, byte[] prevSecret, byte[] newSecret) throws BCRestHttpRequestException {
        // Read once and used for both the host and the header, so the chosen host and the header
        // variant match for this request.
        final boolean useHeaderSignature = BCTokenHttpsClientHeaderKt.isUseHeaderSignature(this.config);
        BCTokenHttpsClientConfigKt.setApiHost(this.config, BCTokenHttpsClientConfigKt.getHost(this.config, useHeaderSignature));

        LinkedHashMap<String, Object> body = new LinkedHashMap<>();
        // Base64.NO_WRAP keeps each encoded secret on one line; the default flags would add line
        // breaks, which would change the string put into the body and passed to getHeader.
        body.put("new_secret", Base64.encodeToString(newSecret, Base64.NO_WRAP));
        body.put("prev_secret", Base64.encodeToString(prevSecret, Base64.NO_WRAP));

        // The same body map goes to getHeader and into the request, so header and body are built
        // from the same entries; any new field has to be put before this call.
        final BCRestRequest request = new BCRestRequest(
                "wallet",
                BCRestRequestMethod.PUT,
                BCTokenHttpsClientHeaderKt.getHeader(
                        this.config,
                        useHeaderSignature,
                        xWalletUUID,
                        BCRestRequestMethod.PUT.name(),
                        "wallet",
                        body
                ),
                body,
                this.config.getCertificateSpec()
        );
        // Sends the request through the config's rest template; the returned response goes
        // straight to validateResponse before anything reads its body.
        BCRestResponse response = this.config.getRestTemplate().requestSecureSync(request);
        validateResponse(response);
    }

    /**
     * Loads the menu for one card with GET "wallet/menu". The card_id goes as a query entry only
     * when cardId is non-empty. A null or "" cardId asks for "wallet/menu" with no query at all,
     * because buildQueryString returns "" for an empty map. The body is then parsed by
     * BCTokenDtoCardMenu.Companion.fromJson, which can throw JSONException.
     */
    protected final BCTokenDtoCardMenu fetchCardMenu(String xWalletUUID, String cardId) throws BCRestHttpRequestException, JSONException {
        final boolean useHeaderSignature = BCTokenHttpsClientHeaderKt.isUseHeaderSignature(this.config);
        BCTokenHttpsClientConfigKt.setApiHost(this.config, BCTokenHttpsClientConfigKt.getHost(this.config, useHeaderSignature));

        LinkedHashMap<String, Object> body = new LinkedHashMap<>();
        if(!TextUtils.isEmpty(cardId)) {
            body.put("card_id", cardId);
        }

        // For GET, the header is built over the path with the query string appended and a null
        // body, while the request gets the bare path plus the same map. For example, cardId "c1"
        // gives the header path "wallet/menu?card_id=c1", and the LinkedHashMap keeps query
        // entries in put order.
        final BCRestRequest request = new BCRestRequest(
                "wallet/menu",
                BCRestRequestMethod.GET,
                BCTokenHttpsClientHeaderKt.getHeader(
                        this.config,
                        useHeaderSignature,
                        xWalletUUID,
                        BCRestRequestMethod.GET.name(),
                        "wallet/menu" + buildQueryString(body),
                        null
                ),
                body,
                this.config.getCertificateSpec()
        );
        BCRestResponse response = this.config.getRestTemplate().requestSecureSync(request);
        validateResponse(response);
        return BCTokenDtoCardMenu.Companion.fromJson(response.getResponseBody());
    }

    /**
     * Fetches the client certificate with the given UUID from "certificates/<uuid>" on the CA host
     * and wraps the reply in CertResponse. This request uses the four-argument BCRestRequest
     * constructor, so the config's certificate spec is not attached.
     */
    protected final CertResponse getCertificate(String xWalletUUID, String clientCertUuid) throws BCRestHttpRequestException, JSONException {
        final boolean useHeaderSignature = BCTokenHttpsClientHeaderKt.isUseHeaderSignature(this.config);
        // Unlike most calls here, the host is the CA host whatever the header flag says; the flag
        // still selects the header variant passed to getHeader.
        BCTokenHttpsClientConfigKt.setApiHost(this.config, BCTokenHttpsClientConfigKt.getHostCA(this.config));
        final BCRestRequest request = new BCRestRequest(
                "certificates/" + clientCertUuid,
                BCRestRequestMethod.GET,
                BCTokenHttpsClientHeaderKt.getHeader(
                        this.config,
                        useHeaderSignature,
                        xWalletUUID,
                        BCRestRequestMethod.GET.name(),
                        "certificates/" + clientCertUuid,
                        null
                ),
                null
        );
        BCRestResponse response = this.config.getRestTemplate().requestSecureSync(request);
        validateResponse(response);
        return new CertResponse(response);
    }

    /**
     * Public endpoint returning how many cards are onboarded for a document fingerprint. The
     * header flag is forced to true instead of being read from the config, and the wallet UUID
     * passed to getHeader is "".
     */
    protected final BCTokenDtoOnboardedCardsCount getOnboardedCardsCount(String xAppHost, String appDocumentFingerprint) throws BCRestHttpRequestException {
        // The host is chosen for the true flag, matching the forced true passed to getHeader
        // below.
        BCTokenHttpsClientConfigKt.setApiHost(this.config, BCTokenHttpsClientConfigKt.getHost(this.config, true));

        LinkedHashMap<String, String> headers = BCTokenHttpsClientHeaderKt.getHeader(
                this.config,
                true,
                "",
                BCRestRequestMethod.GET.name(),
                "public/onboarded_cards_count/" + appDocumentFingerprint,
                null
        );
        // X-Sdk-Host is added to the map getHeader returned after getHeader ran, so it is not part
        // of getHeader's input. getHeader must return a mutable map for this put to succeed.
        headers.put("X-Sdk-Host", xAppHost);
        final BCRestRequest request = new BCRestRequest(
                "public/onboarded_cards_count/" + appDocumentFingerprint,
                BCRestRequestMethod.GET,
                headers,
                null,
                this.config.getCertificateSpec()
        );
        BCRestResponse response = this.config.getRestTemplate().requestSecureSync(request);
        validateResponse(response);
        return BCTokenDtoOnboardedCardsCount.Companion.fromJson(response.getResponseBody());
    }

    /**
     * Asks for onboarding link data with GET "onboarding". The callback_url entry is always
     * present; a null customPollUrl becomes an empty value, giving the header path
     * "onboarding?callback_url=". The reply is wrapped in LinkResponse.
     */
    protected final LinkResponse fetchOnboarding(String xWalletUUID, String customPollUrl) throws BCRestHttpRequestException, JSONException {
        final boolean useHeaderSignature = BCTokenHttpsClientHeaderKt.isUseHeaderSignature(this.config);
        BCTokenHttpsClientConfigKt.setApiHost(this.config, BCTokenHttpsClientConfigKt.getHost(this.config, useHeaderSignature));

        LinkedHashMap<String, Object> body = new LinkedHashMap<>();
        body.put("callback_url", customPollUrl);

        final BCRestRequest request = new BCRestRequest(
                "onboarding",
                BCRestRequestMethod.GET,
                BCTokenHttpsClientHeaderKt.getHeader(
                        this.config,
                        useHeaderSignature,
                        xWalletUUID,
                        BCRestRequestMethod.GET.name(),
                        "onboarding" + buildQueryString(body),
                        null
                ),
                body,
                this.config.getCertificateSpec()
        );
        BCRestResponse response = this.config.getRestTemplate().requestSecureSync(request);
        validateResponse(response);
        return new LinkResponse(response);
    }

    /**
     * Resolves an app-switch host by code through GET "appswitch/host/<code>". The code is
     * lower-cased in both the request path and the header path so the two agree; "ABC" becomes
     * "appswitch/host/abc". A null hostCode throws NullPointerException before any request is
     * sent.
     */
    protected final AppSwitchHostResponse getAppSwitchHost(String xWalletUUID, String hostCode) throws BCRestHttpRequestException, JSONException, TokenWrapperException {
        final boolean useHeaderSignature = BCTokenHttpsClientHeaderKt.isUseHeaderSignature(this.config);
        BCTokenHttpsClientConfigKt.setApiHost(this.config, BCTokenHttpsClientConfigKt.getHost(this.config, useHeaderSignature));

        final BCRestRequest request = new BCRestRequest(
                "appswitch/host/" + hostCode.toLowerCase(),
                BCRestRequestMethod.GET,
                BCTokenHttpsClientHeaderKt.getHeader(
                        this.config,
                        useHeaderSignature,
                        xWalletUUID,
                        BCRestRequestMethod.GET.name(),
                        "appswitch/host/" + hostCode.toLowerCase(),
                        null
                ),
                null,
                this.config.getCertificateSpec()
        );
        BCRestResponse response = this.config.getRestTemplate().requestSecureSync(request);
        validateResponse(response);
        return new AppSwitchHostResponse(response);
    }

    /**
     * Registers a new client by POSTing a certificate signing request to "clients" on the CA host,
     * and returns the issued certificate as CertResponse. The wallet UUID passed to getHeader is
     * "", and, as in getCertificate, the request carries no certificate spec.
     */
    protected final CertResponse registerClient(String csr, String xAppUserId) throws BCRestHttpRequestException, JSONException {
        final boolean useHeaderSignature = BCTokenHttpsClientHeaderKt.isUseHeaderSignature(this.config);
        BCTokenHttpsClientConfigKt.setApiHost(this.config, BCTokenHttpsClientConfigKt.getHostCA(this.config));

        LinkedHashMap<String, Object> body = new LinkedHashMap<>();
        body.put("csr", csr);
        // A null or empty user id is sent as "", so the anon_host_user_id field is present in
        // every body.
        body.put("anon_host_user_id", TextUtils.isEmpty(xAppUserId) ? "" : xAppUserId);

        final BCRestRequest request = new BCRestRequest(
                "clients",
                BCRestRequestMethod.POST,
                BCTokenHttpsClientHeaderKt.getHeader(
                        this.config,
                        useHeaderSignature,
                        "",
                        BCRestRequestMethod.POST.name(),
                        "clients",
                        body
                ),
                body
        );
        BCRestResponse response = this.config.getRestTemplate().requestSecureSync(request);
        validateResponse(response);
        return new CertResponse(response);
    }

    /**
     * Rotates the client key by POSTing a new CSR to "key_rotation". Unlike registerClient, it
     * uses the regular host and attaches the configured certificate spec; the reply is read as
     * CertResponse.
     */
    protected final CertResponse rotateKey(String xWalletUUID, String certificateSigningRequest) throws BCRestHttpRequestException, JSONException {
        final boolean useHeaderSignature = BCTokenHttpsClientHeaderKt.isUseHeaderSignature(this.config);
        BCTokenHttpsClientConfigKt.setApiHost(this.config, BCTokenHttpsClientConfigKt.getHost(this.config, useHeaderSignature));

        LinkedHashMap<String, Object> body = new LinkedHashMap<>();
        body.put("csr", certificateSigningRequest);

        final BCRestRequest request = new BCRestRequest(
                "key_rotation",
                BCRestRequestMethod.POST,
                BCTokenHttpsClientHeaderKt.getHeader(
                        this.config,
                        useHeaderSignature,
                        xWalletUUID,
                        BCRestRequestMethod.POST.name(),
                        "key_rotation",
                        body
                ),
                body,
                this.config.getCertificateSpec()
        );

        BCRestResponse response = this.config.getRestTemplate().requestSecureSync(request);
        validateResponse(response);
        return new CertResponse(response);
    }

    /**
     * Opens a card request with a bodyless POST to "card-requests"; null goes both into getHeader
     * and into the request as the body.
     */
    protected final CardRequestResponse createCardRequest(String xWalletUUID) throws BCRestHttpRequestException, JSONException {
        final boolean useHeaderSignature = BCTokenHttpsClientHeaderKt.isUseHeaderSignature(this.config);
        BCTokenHttpsClientConfigKt.setApiHost(this.config, BCTokenHttpsClientConfigKt.getHost(this.config, useHeaderSignature));

        final BCRestRequest request = new BCRestRequest(
                "card-requests",
                BCRestRequestMethod.POST,
                BCTokenHttpsClientHeaderKt.getHeader(
                        this.config,
                        useHeaderSignature,
                        xWalletUUID,
                        BCRestRequestMethod.POST.name(),
                        "card-requests",
                        null
                ),
                null,
                this.config.getCertificateSpec()
        );

        BCRestResponse response = this.config.getRestTemplate().requestSecureSync(request);
        validateResponse(response);
        return new CardRequestResponse(response);
    }

    /**
     * Deactivates an e-card with a bodyless POST to "e_card/deactivate/<id>", lower-casing the id
     * the same way in both paths. Nothing is returned, so success means only that the status was
     * 200, 201 or 204.
     */
    protected final void deactivateECard(String xWalletUUID, String eCardId) throws BCRestHttpRequestException {
        final boolean useHeaderSignature = BCTokenHttpsClientHeaderKt.isUseHeaderSignature(this.config);
        BCTokenHttpsClientConfigKt.setApiHost(this.config, BCTokenHttpsClientConfigKt.getHost(this.config, useHeaderSignature));

        final BCRestRequest request = new BCRestRequest(
                "e_card/deactivate/" + eCardId.toLowerCase(),
                BCRestRequestMethod.POST,
                BCTokenHttpsClientHeaderKt.getHeader(
                        this.config,
                        useHeaderSignature,
                        xWalletUUID,
                        BCRestRequestMethod.POST.name(),
                        "e_card/deactivate/" + eCardId.toLowerCase(),
                        null
                ),
                null,
                this.config.getCertificateSpec()
        );

        BCRestResponse response = this.config.getRestTemplate().requestSecureSync(request);
        validateResponse(response);
    }

    /**
     * Public. POSTs claim_token and nonce to "vas_assertion" with the header flag forced true and
     * an empty wallet UUID, and returns the raw response body string without parsing it.
     */
    public final String requestVasAssertion(String claimToken, String nonce) throws BCRestHttpRequestException {
        BCTokenHttpsClientConfigKt.setApiHost(this.config, BCTokenHttpsClientConfigKt.getHost(this.config, true));
        LinkedHashMap<String, Object> body = new LinkedHashMap<>();
        body.put("claim_token", claimToken);
        body.put("nonce", nonce);

        final BCRestRequest request = new BCRestRequest(
                "vas_assertion",
                BCRestRequestMethod.POST,
                BCTokenHttpsClientHeaderKt.getHeader(
                        this.config,
                        true,
                        "",
                        BCRestRequestMethod.POST.name(),
                        "vas_assertion",
                        body
                ),
                body,
                this.config.getCertificateSpec()
        );
        BCRestResponse response = this.config.getRestTemplate().requestSecureSync(request);
        validateResponse(response);
        return response.getResponseBody();
    }

    /**
     * Stores the SDK host adapter token for the wallet with a PUT to "wallet/sdk_host_adapter"; a
     * null token is sent as "", so the token field is never missing.
     */
    protected final void setSdkHostAdapterToken(String xWalletUUID, String adapterToken) throws BCRestHttpRequestException, JSONException {
        final boolean useHeaderSignature = BCTokenHttpsClientHeaderKt.isUseHeaderSignature(this.config);
        BCTokenHttpsClientConfigKt.setApiHost(this.config, BCTokenHttpsClientConfigKt.getHost(this.config, useHeaderSignature));

        LinkedHashMap<String, Object> body = new LinkedHashMap<>();
        body.put("token", adapterToken != null ? adapterToken : "");

        final BCRestRequest request = new BCRestRequest(
                "wallet/sdk_host_adapter",
                BCRestRequestMethod.PUT,
                BCTokenHttpsClientHeaderKt.getHeader(
                        this.config,
                        useHeaderSignature,
                        xWalletUUID,
                        BCRestRequestMethod.PUT.name(),
                        "wallet/sdk_host_adapter",
                        body
                ),
                body,
                this.config.getCertificateSpec()
        );

        BCRestResponse response = this.config.getRestTemplate().requestSecureSync(request);
        validateResponse(response);
    }

    /**
     * Fetches merchant suggestions for the wallet and parses the JSON array body into a list of
     * BCMerchantSuggestion through JsonExtensionsKt.fromJsonToArray.
     */
    protected final List<BCMerchantSuggestion> fetchMerchantSuggestions(String xWalletUUID) throws BCRestHttpRequestException, TokenWrapperException {
        final boolean useHeaderSignature = BCTokenHttpsClientHeaderKt.isUseHeaderSignature(this.config);
        BCTokenHttpsClientConfigKt.setApiHost(this.config, BCTokenHttpsClientConfigKt.getHost(this.config, useHeaderSignature));

        final BCRestRequest request = new BCRestRequest(
                "wallet/merchant_suggestion",
                BCRestRequestMethod.GET,
                BCTokenHttpsClientHeaderKt.getHeader(
                        this.config,
                        useHeaderSignature,
                        xWalletUUID,
                        BCRestRequestMethod.GET.name(),
                        "wallet/merchant_suggestion",
                        null
                ),
                null,
                this.config.getCertificateSpec()
        );
        BCRestResponse response = this.config.getRestTemplate().requestSecureSync(request);
        validateResponse(response);
        return JsonExtensionsKt.fromJsonToArray(response.getResponseBody(), BCMerchantSuggestion.class, false, true);
    }

    /**
     * Looks up QR code info by POSTing the code as checkin_code to "qr_code/info" through
     * executePostRequest with no extra headers. This method neither sets the host nor calls
     * validateResponse itself, and returns the helper's string as is.
     */
    protected final String fetchQrCodeInfo(String qrCodeData) throws BCRestHttpRequestException {
        LinkedHashMap<String, Object> body = new LinkedHashMap<>();
        body.put("checkin_code", qrCodeData);
        return BCTokenHttpsClientExtensionKt.executePostRequest(this.config, "qr_code/info", null, body);
    }

    /**
     * Reads the public SDK host config through executeGetRequest, passing the app identifier as a
     * single X-Sdk-Host header and true as the last argument. Collections.singletonMap gives an
     * immutable one-entry map.
     */
    protected final String fetchSdkHostConfig(String xAppIdentifier) throws BCRestHttpRequestException {
        return BCTokenHttpsClientExtensionKt.executeGetRequest(this.config, "public/sdk_host_config", Collections.singletonMap("X-Sdk-Host", xAppIdentifier), true);
    }

    /**
     * Replaces the certificate spec on the shared config. Every later request that passes
     * config.getCertificateSpec() uses the new alias, paired with a fixed first string.
     */
    protected final void setCertificateSpec(String certAlias) {
        this.config.setCertificateSpec(new BCRestRequestCertificateSpec("at.privatra.sdk.token.BC_TOKEN_X-SIGNED", certAlias));
    }

    /**
     * Changes the SDK host stored on the shared config, so it affects all later calls that read
     * it.
     */
    protected final void setSdkHost(String sdkHost) {
        this.config.setSdkHost(sdkHost);
    }

    /**
     * Changes the language on the shared config, replacing the DE set by the constructor.
     */
    protected final void setLanguage(BCLanguage language) {
        this.config.setLanguage(language);
    }

    /**
     * Creates the wallet by POSTing the Base64 secret to "wallet"; migrateWallet uses the same
     * method and path with one extra field, and both wrap the reply in WalletResponse.
     */
    protected final WalletResponse createWallet(String xWalletUUID, byte[] secret) throws BCRestHttpRequestException, JSONException {
        final boolean useHeaderSignature = BCTokenHttpsClientHeaderKt.isUseHeaderSignature(this.config);
        BCTokenHttpsClientConfigKt.setApiHost(this.config, BCTokenHttpsClientConfigKt.getHost(this.config, useHeaderSignature));
        LinkedHashMap<String, Object> body = new LinkedHashMap<>();
        body.put("secret", Base64.encodeToString(secret, Base64.NO_WRAP));

        final BCRestRequest request = new BCRestRequest(
                "wallet",
                BCRestRequestMethod.POST,
                BCTokenHttpsClientHeaderKt.getHeader(
                        this.config,
                        useHeaderSignature,
                        xWalletUUID,
                        BCRestRequestMethod.POST.name(),
                        "wallet",
                        body
                ),
                body,
                this.config.getCertificateSpec()
        );
        BCRestResponse response = this.config.getRestTemplate().requestSecureSync(request);
        validateResponse(response);
        return new WalletResponse(response);
    }

    /**
     * Returns the raw body for one country from "countries/<code>" via executeGetRequest, with no
     * headers and false as the last argument; fetchCountries uses the same helper without the
     * code.
     */
    protected final String fetchCountry(String countryCode) throws BCRestHttpRequestException {
        return BCTokenHttpsClientExtensionKt.executeGetRequest(this.config, "countries/" + countryCode, null, false);
    }

    protected final String fetchCountries() throws BCRestHttpRequestException {
        return BCTokenHttpsClientExtensionKt.executeGetRequest(this.config, "countries", null, false);
    }

    /**
     * Public. Reads the security mode with GET "mode_select", forcing the header flag to true and
     * choosing the host to match, then parses the body with
     * BCTokenDtoSecurityMode.Companion.fromJson.
     */
    public final BCTokenDtoSecurityMode getSecurityMode(String xWalletUUID) throws BCRestHttpRequestException, JSONException {
        BCTokenHttpsClientConfigKt.setApiHost(this.config, BCTokenHttpsClientConfigKt.getHost(this.config, true));

        final BCRestRequest request = new BCRestRequest(
                "mode_select",
                BCRestRequestMethod.GET,
                BCTokenHttpsClientHeaderKt.getHeader(
                        this.config,
                        true,
                        xWalletUUID,
                        BCRestRequestMethod.GET.name(),
                        "mode_select",
                        null
                ),
                null,
                this.config.getCertificateSpec()
        );
        BCRestResponse response = this.config.getRestTemplate().requestSecureSync(request);
        validateResponse(response);
        return BCTokenDtoSecurityMode.Companion.fromJson(response.getResponseBody());
    }

    /**
     * Fetches an activation token for an e-card order via GET "e_card/activation_token/<id>",
     * lower-casing the order instance id in both paths, and maps the JSON body to
     * BCNfcOnboardingResponse with fromJsonToClass.
     */
    protected final BCNfcOnboardingResponse getActivationToken(String xWalletUUID, String orderInstanceId) throws BCRestHttpRequestException, TokenWrapperException {
        final boolean useHeaderSignature = BCTokenHttpsClientHeaderKt.isUseHeaderSignature(this.config);
        BCTokenHttpsClientConfigKt.setApiHost(this.config, BCTokenHttpsClientConfigKt.getHost(this.config, useHeaderSignature));

        final BCRestRequest request = new BCRestRequest(
                "e_card/activation_token/" + orderInstanceId.toLowerCase(),
                BCRestRequestMethod.GET,
                BCTokenHttpsClientHeaderKt.getHeader(
                        this.config,
                        useHeaderSignature,
                        xWalletUUID,
                        BCRestRequestMethod.GET.name(),
                        "e_card/activation_token/" + orderInstanceId.toLowerCase(),
                        null
                ),
                null,
                this.config.getCertificateSpec()
        );

        BCRestResponse response = this.config.getRestTemplate().requestSecureSync(request);
        validateResponse(response);
        return JsonExtensionsKt.fromJsonToClass(response.getResponseBody(), BCNfcOnboardingResponse.class, false);
    }

    /**
     * Follows the same GET pattern as fetchMerchantSuggestions, but the body is one JSON object
     * read into BCMerchantSuggestionBanners.
     */
    protected final BCMerchantSuggestionBanners getMerchantSuggestionBanners(String xWalletUUID) throws BCRestHttpRequestException, TokenWrapperException {
        final boolean useHeaderSignature = BCTokenHttpsClientHeaderKt.isUseHeaderSignature(this.config);
        BCTokenHttpsClientConfigKt.setApiHost(this.config, BCTokenHttpsClientConfigKt.getHost(this.config, useHeaderSignature));

        final BCRestRequest request = new BCRestRequest(
                "wallet/merchant_suggestion_banners",
                BCRestRequestMethod.GET,
                BCTokenHttpsClientHeaderKt.getHeader(
                        this.config,
                        useHeaderSignature,
                        xWalletUUID,
                        BCRestRequestMethod.GET.name(),
                        "wallet/merchant_suggestion_banners",
                        null
                ),
                null,
                this.config.getCertificateSpec()
        );
        BCRestResponse response = this.config.getRestTemplate().requestSecureSync(request);
        validateResponse(response);
        return JsonExtensionsKt.fromJsonToClass(response.getResponseBody(), BCMerchantSuggestionBanners.class, false);
    }

    /**
     * Reads one card from "cards/<cardId>", with the id put into the path unchanged rather than
     * lower-cased as in the e-card calls; deleteCard uses the same path with DELETE.
     */
    protected final BCTokenDtoCardResponse getCard(String xWalletUUID, String cardId) throws BCRestHttpRequestException, JSONException, TokenWrapperException {
        final boolean useHeaderSignature = BCTokenHttpsClientHeaderKt.isUseHeaderSignature(this.config);
        BCTokenHttpsClientConfigKt.setApiHost(this.config, BCTokenHttpsClientConfigKt.getHost(this.config, useHeaderSignature));

        final BCRestRequest request = new BCRestRequest(
                "cards/" + cardId,
                BCRestRequestMethod.GET,
                BCTokenHttpsClientHeaderKt.getHeader(
                        this.config,
                        useHeaderSignature,
                        xWalletUUID,
                        BCRestRequestMethod.GET.name(),
                        "cards/" + cardId,
                        null
                ),
                null,
                this.config.getCertificateSpec()
        );

        BCRestResponse response = this.config.getRestTemplate().requestSecureSync(request);
        validateResponse(response);
        return BCTokenJsonExtensionsKt.fromJson(response.getResponseBody(), BCTokenDtoCardResponse.class);
    }

    /**
     * Public. Gets the payment-success web view URL from "vas_webview/payment_success/current";
     * this and the timeline and discover methods below differ only in path and all parse into
     * BCTokenDtoWebViewUrl.
     */
    public final BCTokenDtoWebViewUrl getPaymentSuccessWebViewUrl(String xWalletUUID) throws BCRestHttpRequestException, JSONException {
        final boolean useHeaderSignature = BCTokenHttpsClientHeaderKt.isUseHeaderSignature(this.config);
        BCTokenHttpsClientConfigKt.setApiHost(this.config, BCTokenHttpsClientConfigKt.getHost(this.config, useHeaderSignature));

        final BCRestRequest request = new BCRestRequest(
                "vas_webview/payment_success/current",
                BCRestRequestMethod.GET,
                BCTokenHttpsClientHeaderKt.getHeader(
                        this.config,
                        useHeaderSignature,
                        xWalletUUID,
                        BCRestRequestMethod.GET.name(),
                        "vas_webview/payment_success/current",
                        null
                ),
                null,
                this.config.getCertificateSpec()
        );

        BCRestResponse response = this.config.getRestTemplate().requestSecureSync(request);
        validateResponse(response);
        return BCTokenDtoWebViewUrl.Companion.fromJson(response.getResponseBody());
    }

    /**
     * Public. Same flow as getPaymentSuccessWebViewUrl, for the "vas_webview/timeline" path.
     */
    public final BCTokenDtoWebViewUrl getTimelineWebViewUrl(String xWalletUUID) throws BCRestHttpRequestException, JSONException {
        final boolean useHeaderSignature = BCTokenHttpsClientHeaderKt.isUseHeaderSignature(this.config);
        BCTokenHttpsClientConfigKt.setApiHost(this.config, BCTokenHttpsClientConfigKt.getHost(this.config, useHeaderSignature));

        final BCRestRequest request = new BCRestRequest(
                "vas_webview/timeline",
                BCRestRequestMethod.GET,
                BCTokenHttpsClientHeaderKt.getHeader(
                        this.config,
                        useHeaderSignature,
                        xWalletUUID,
                        BCRestRequestMethod.GET.name(),
                        "vas_webview/timeline",
                        null
                ),
                null,
                this.config.getCertificateSpec()
        );

        BCRestResponse response = this.config.getRestTemplate().requestSecureSync(request);
        validateResponse(response);
        return BCTokenDtoWebViewUrl.Companion.fromJson(response.getResponseBody());
    }

    /**
     * Public. Same flow as getPaymentSuccessWebViewUrl, for the "vas_webview/discover" path.
     */
    public final BCTokenDtoWebViewUrl getDiscoverWebViewUrl(String xWalletUUID) throws BCRestHttpRequestException, JSONException {
        final boolean useHeaderSignature = BCTokenHttpsClientHeaderKt.isUseHeaderSignature(this.config);
        BCTokenHttpsClientConfigKt.setApiHost(this.config, BCTokenHttpsClientConfigKt.getHost(this.config, useHeaderSignature));

        final BCRestRequest request = new BCRestRequest(
                "vas_webview/discover",
                BCRestRequestMethod.GET,
                BCTokenHttpsClientHeaderKt.getHeader(
                        this.config,
                        useHeaderSignature,
                        xWalletUUID,
                        BCRestRequestMethod.GET.name(),
                        "vas_webview/discover",
                        null
                ),
                null,
                this.config.getCertificateSpec()
        );

        BCRestResponse response = this.config.getRestTemplate().requestSecureSync(request);
        validateResponse(response);
        return BCTokenDtoWebViewUrl.Companion.fromJson(response.getResponseBody());
    }

    /**
     * Posts a merchant transaction status to a caller-supplied path. Instead of picking an API
     * host, it sets the rest template's root URL to "". It builds the header with flag false, an
     * empty wallet UUID and a null path and body, then adds X-Sdk-Host and sends the caller's body
     * map. The root URL stays "" afterwards; the wallet methods here set the host again via
     * setApiHost before their own sends.
     */
    protected final BCTokenMerchantTransactionStatus postMerchantTransactionStatus(String path, LinkedHashMap<String, Object> body, String xAppHost) throws BCRestHttpRequestException {
        // Reset the root url before the request
        this.config.getRestTemplate().setRootUrl("");

        // Fixed to false rather than read from the config, so isUseHeaderSignature has no effect
        // on this call.
        final boolean useHeaderSignature = false;

        LinkedHashMap<String, String> headers = BCTokenHttpsClientHeaderKt.getHeader(
                this.config,
                useHeaderSignature,
                "",
                BCRestRequestMethod.POST.name(),
                null,
                null
        );
        // Added after getHeader, like the other X-Sdk-Host headers, so it does not feed into the
        // header computation.
        headers.put("X-Sdk-Host", xAppHost);
        final BCRestRequest request = new BCRestRequest(
                path,
                BCRestRequestMethod.POST,
                headers,
                body,
                this.config.getCertificateSpec()
        );
        BCRestResponse response = this.config.getRestTemplate().requestSecureSync(request);
        validateResponse(response);
        return BCTokenMerchantTransactionStatus.Companion.fromJson(response.getResponseBody());
    }

    /**
     * Migrates a wallet by POSTing to "wallet" like createWallet, adding the migration code as
     * text beside the Base64 secret.
     */
    protected final WalletResponse migrateWallet(String xWalletUUID, byte[] secret, byte[] migrationCode) throws BCRestHttpRequestException, JSONException {
        final boolean useHeaderSignature = BCTokenHttpsClientHeaderKt.isUseHeaderSignature(this.config);
        BCTokenHttpsClientConfigKt.setApiHost(this.config, BCTokenHttpsClientConfigKt.getHost(this.config, useHeaderSignature));
        LinkedHashMap<String, Object> body = new LinkedHashMap<>();
        body.put("secret", Base64.encodeToString(secret, Base64.NO_WRAP));
        // new String(byte[]) decodes with the platform default charset, which is UTF-8 on Android,
        // so the bytes are read as UTF-8 text.
        body.put("migration_code", new String(migrationCode));

        final BCRestRequest request = new BCRestRequest(
                "wallet",
                BCRestRequestMethod.POST,
                BCTokenHttpsClientHeaderKt.getHeader(
                        this.config,
                        useHeaderSignature,
                        xWalletUUID,
                        BCRestRequestMethod.POST.name(),
                        "wallet",
                        body
                ),
                body,
                this.config.getCertificateSpec()
        );
        BCRestResponse response = this.config.getRestTemplate().requestSecureSync(request);
        validateResponse(response);
        return new WalletResponse(response);
    }

    /**
     * Posts the caller's map unchanged to "wallet/in_app_notification/acknowledgement" through
     * executePostRequest, with no extra headers.
     */
    protected final String postInAppAcknowledgement(LinkedHashMap<String, Object> body) throws BCRestHttpRequestException {
        return BCTokenHttpsClientExtensionKt.executePostRequest(this.config, "wallet/in_app_notification/acknowledgement", null, body);
    }

    /**
     * Opens a payment session with a POST to "sessions". The body carries the step secret as
     * Base64, the serialized token as card_id, the current token, the stored barcodes string and
     * the used tokens list; the reply becomes SessionResponse. createApSession builds the
     * identical body for "ap_sessions".
     */
    protected final SessionResponse createSession(String xWalletUUID, byte[] stepSecret, final String serializedToken,
                                                  String currentToken, String barcodes, LinkedList<BCTokenDtoUsedToken> usedTokens) throws BCRestHttpRequestException, JSONException, TokenWrapperException {
        final boolean useHeaderSignature = BCTokenHttpsClientHeaderKt.isUseHeaderSignature(this.config);
        BCTokenHttpsClientConfigKt.setApiHost(this.config, BCTokenHttpsClientConfigKt.getHost(this.config, useHeaderSignature));

        LinkedHashMap<String, Object> body = new LinkedHashMap<>();
        body.put("secret", Base64.encodeToString(stepSecret, Base64.NO_WRAP));
        body.put("card_id", serializedToken);
        // A null currentToken is sent as the literal "new"; for example, currentToken null gives
        // "current":"new".
        body.put("current", currentToken != null ? currentToken : "new");
        body.put("stored_barcodes", barcodes);
        // The used tokens go as a JSON array in their Gson form (id, timestamp).
        body.put("used_tokens", new JSONArray(BCTokenJsonExtensionsKt.toJson(usedTokens)));

        final BCRestRequest request = new BCRestRequest(
                "sessions",
                BCRestRequestMethod.POST,
                BCTokenHttpsClientHeaderKt.getHeader(
                        this.config,
                        useHeaderSignature,
                        xWalletUUID,
                        BCRestRequestMethod.POST.name(),
                        "sessions",
                        body
                ),
                body,
                this.config.getCertificateSpec()
        );
        BCRestResponse response = this.config.getRestTemplate().requestSecureSync(request);
        validateResponse(response);
        return new SessionResponse(response);
    }

    /**
     * Returns the raw amount modifiers for an app id from "amount_modifiers/<appId>" via
     * executeGetRequest, with no headers.
     */
    protected final String getAmountModifiers(String appId) throws BCRestHttpRequestException {
        return BCTokenHttpsClientExtensionKt.executeGetRequest(this.config, "amount_modifiers/" + appId, null, false);
    }

    /**
     * Gets the currency rate via executeGetRequest, sending the country code upper-cased in
     * x-country-code; for example, "at" becomes "AT". A null code throws NullPointerException
     * before any request is made.
     */
    protected final String getCurrencyRate(String countryCode) throws BCRestHttpRequestException {
        return BCTokenHttpsClientExtensionKt.executeGetRequest(this.config, "currency_rate", Collections.singletonMap("x-country-code", countryCode.toUpperCase()), false);
    }

    /**
     * Claims loyalty for the wallet with a bodyless POST to "wallet/loyalty_claim" and wraps the
     * reply in LoyaltyClaimResponse.
     */
    protected final LoyaltyClaimResponse claimLoyalty(String xWalletUUID) throws BCRestHttpRequestException, JSONException {
        final boolean useHeaderSignature = BCTokenHttpsClientHeaderKt.isUseHeaderSignature(this.config);
        BCTokenHttpsClientConfigKt.setApiHost(this.config, BCTokenHttpsClientConfigKt.getHost(this.config, useHeaderSignature));

        final BCRestRequest request = new BCRestRequest(
                "wallet/loyalty_claim",
                BCRestRequestMethod.POST,
                BCTokenHttpsClientHeaderKt.getHeader(
                        this.config,
                        useHeaderSignature,
                        xWalletUUID,
                        BCRestRequestMethod.POST.name(),
                        "wallet/loyalty_claim",
                        null
                ),
                null,
                this.config.getCertificateSpec()
        );
        BCRestResponse response = this.config.getRestTemplate().requestSecureSync(request);
        validateResponse(response);
        return new LoyaltyClaimResponse(response);
    }

    /**
     * Reads tutorial content with GET "tutorial" and parses the body into BCTokenDtoTutorial.
     */
    protected final BCTokenDtoTutorial getTutorial(String xWalletUUID) throws BCRestHttpRequestException, JSONException {
        final boolean useHeaderSignature = BCTokenHttpsClientHeaderKt.isUseHeaderSignature(this.config);
        BCTokenHttpsClientConfigKt.setApiHost(this.config, BCTokenHttpsClientConfigKt.getHost(this.config, useHeaderSignature));

        final BCRestRequest request = new BCRestRequest(
                "tutorial",
                BCRestRequestMethod.GET,
                BCTokenHttpsClientHeaderKt.getHeader(
                        this.config,
                        useHeaderSignature,
                        xWalletUUID,
                        BCRestRequestMethod.GET.name(),
                        "tutorial",
                        null
                ),
                null,
                this.config.getCertificateSpec()
        );
        BCRestResponse response = this.config.getRestTemplate().requestSecureSync(request);
        validateResponse(response);
        return BCTokenDtoTutorial.Companion.fromJson(response.getResponseBody());
    }

    /**
     * Reads the wallet and its cards with GET "wallet", wrapping the reply in
     * BCTokenCardListResponse. pin_entry_mode is added only when unlockType is non-null and its
     * name is non-empty, so the header path is either "wallet" or, for example,
     * "wallet?pin_entry_mode=<name>".
     */
    protected final BCTokenCardListResponse getWallet(String xWalletUUID, BCUnlockType unlockType) throws BCRestHttpRequestException, JSONException, TokenWrapperException {
        final boolean useHeaderSignature = BCTokenHttpsClientHeaderKt.isUseHeaderSignature(this.config);

        LinkedHashMap<String, Object> body = new LinkedHashMap<>();
        // A null unlockType gives null here, which TextUtils.isEmpty treats as empty, so no field
        // is added.
        String pinEntryMode = unlockType == null ? null : unlockType.getUnlockTypeName();
        if (!TextUtils.isEmpty(pinEntryMode)) {
            body.put("pin_entry_mode", pinEntryMode);
        }

        final BCRestRequest request = new BCRestRequest(
                "wallet",
                BCRestRequestMethod.GET,
                BCTokenHttpsClientHeaderKt.getHeader(
                        this.config,
                        useHeaderSignature,
                        xWalletUUID,
                        BCRestRequestMethod.GET.name(),
                        "wallet" + buildQueryString(body),
                        null
                ),
                body,
                this.config.getCertificateSpec()
        );
        // Here the host is set after the request object is built, just before the send, using the
        // same flag that picked the header variant.
        BCTokenHttpsClientConfigKt.setApiHost(this.config, BCTokenHttpsClientConfigKt.getHost(this.config, useHeaderSignature));
        BCRestResponse response = this.config.getRestTemplate().requestSecureSync(request);
        validateResponse(response);
        return new BCTokenCardListResponse(response);
    }

    /**
     * Reads all wallet menus from "wallet/menus" into BCTokenDtoCardMenu, the same type
     * fetchCardMenu returns for a single card.
     */
    protected final BCTokenDtoCardMenu getWalletMenus(String xWalletUUID) throws BCRestHttpRequestException, JSONException {
        final boolean useHeaderSignature = BCTokenHttpsClientHeaderKt.isUseHeaderSignature(this.config);
        BCTokenHttpsClientConfigKt.setApiHost(this.config, BCTokenHttpsClientConfigKt.getHost(this.config, useHeaderSignature));

        final BCRestRequest request = new BCRestRequest(
                "wallet/menus",
                BCRestRequestMethod.GET,
                BCTokenHttpsClientHeaderKt.getHeader(
                        this.config,
                        useHeaderSignature,
                        xWalletUUID,
                        BCRestRequestMethod.GET.name(),
                        "wallet/menus",
                        null
                ),
                null,
                this.config.getCertificateSpec()
        );
        BCRestResponse response = this.config.getRestTemplate().requestSecureSync(request);
        validateResponse(response);
        return BCTokenDtoCardMenu.Companion.fromJson(response.getResponseBody());
    }

    /**
     * Deletes a card with DELETE on "cards/<cardId>" and no body; success is signalled only by an
     * accepted status.
     */
    protected final void deleteCard(String xWalletUUID, String cardId) throws BCRestHttpRequestException {
        final boolean useHeaderSignature = BCTokenHttpsClientHeaderKt.isUseHeaderSignature(this.config);
        BCTokenHttpsClientConfigKt.setApiHost(this.config, BCTokenHttpsClientConfigKt.getHost(this.config, useHeaderSignature));

        final BCRestRequest request = new BCRestRequest(
                "cards/" + cardId,
                BCRestRequestMethod.DELETE,
                BCTokenHttpsClientHeaderKt.getHeader(
                        this.config,
                        useHeaderSignature,
                        xWalletUUID,
                        BCRestRequestMethod.DELETE.name(),
                        "cards/" + cardId,
                        null
                ),
                null,
                this.config.getCertificateSpec()
        );
        BCRestResponse response = this.config.getRestTemplate().requestSecureSync(request);
        validateResponse(response);
    }

    /**
     * Deletes the wallet with DELETE on "wallet", the same path createWallet and getWallet use
     * with other methods.
     */
    protected final void deleteWallet(String xWalletUUID) throws BCRestHttpRequestException {
        final boolean useHeaderSignature = BCTokenHttpsClientHeaderKt.isUseHeaderSignature(this.config);
        BCTokenHttpsClientConfigKt.setApiHost(this.config, BCTokenHttpsClientConfigKt.getHost(this.config, useHeaderSignature));

        final BCRestRequest request = new BCRestRequest(
                "wallet",
                BCRestRequestMethod.DELETE,
                BCTokenHttpsClientHeaderKt.getHeader(
                        this.config,
                        useHeaderSignature,
                        xWalletUUID,
                        BCRestRequestMethod.DELETE.name(),
                        "wallet",
                        null
                ),
                null,
                this.config.getCertificateSpec()
        );
        BCRestResponse response = this.config.getRestTemplate().requestSecureSync(request);
        validateResponse(response);
    }

    /**
     * Declines a recurring token by POSTing the token id and a unique request id to
     * "user_confirmation/recurring_token/decline", and returns the raw response body.
     */
    protected final String declineRecurringToken(String xWalletUUID, String recurringTokenId, String requestId) throws BCRestHttpRequestException {
        final boolean useHeaderSignature = BCTokenHttpsClientHeaderKt.isUseHeaderSignature(this.config);
        BCTokenHttpsClientConfigKt.setApiHost(this.config, BCTokenHttpsClientConfigKt.getHost(this.config, useHeaderSignature));

        LinkedHashMap<String, Object> body = new LinkedHashMap<>();
        body.put("recurring_token_id", recurringTokenId);
        body.put("unique_request_id", requestId);

        final BCRestRequest request = new BCRestRequest(
                "user_confirmation/recurring_token/decline",
                BCRestRequestMethod.POST,
                BCTokenHttpsClientHeaderKt.getHeader(
                        this.config,
                        useHeaderSignature,
                        xWalletUUID,
                        BCRestRequestMethod.POST.name(),
                        "user_confirmation/recurring_token/decline",
                        body
                ),
                body,
                this.config.getCertificateSpec()
        );
        BCRestResponse response = this.config.getRestTemplate().requestSecureSync(request);
        validateResponse(response);
        return response.getResponseBody();
    }

    /**
     * Same flow as postMerchantTransactionStatus: root URL reset to "", flag false, and X-Sdk-Host
     * added after getHeader. The reply is parsed as BCTokenMerchantTransactionRegistered.
     */
    protected final BCTokenMerchantTransactionRegistered postMerchantTransactionRegistered(String path, LinkedHashMap<String, Object> body, String xAppHost) throws BCRestHttpRequestException {

        // Reset the root url before the request
        this.config.getRestTemplate().setRootUrl("");

        final boolean useHeaderSignature = false;

        LinkedHashMap<String, String> headers = BCTokenHttpsClientHeaderKt.getHeader(
                this.config,
                useHeaderSignature,
                "",
                BCRestRequestMethod.POST.name(),
                null,
                null
        );
        headers.put("X-Sdk-Host", xAppHost);
        final BCRestRequest request = new BCRestRequest(
                path,
                BCRestRequestMethod.POST,
                headers,
                body,
                this.config.getCertificateSpec()
        );
        BCRestResponse response = this.config.getRestTemplate().requestSecureSync(request);
        validateResponse(response);
        return BCTokenMerchantTransactionRegistered.Companion.fromJson(response.getResponseBody());

    }

    /**
     * Gets a portal link with GET "portal/<deep link>". card_id and callback_url always go as
     * query entries, even when null, and the reply is wrapped in LinkResponse.
     */
    protected final LinkResponse getPortalLink(String xWalletUUID, BCPortalDeepLink portalDeepLink, String cardToken, String callbackUrl) throws BCRestHttpRequestException, JSONException {
        final boolean useHeaderSignature = BCTokenHttpsClientHeaderKt.isUseHeaderSignature(this.config);
        BCTokenHttpsClientConfigKt.setApiHost(this.config, BCTokenHttpsClientConfigKt.getHost(this.config, useHeaderSignature));

        LinkedHashMap<String, Object> body = new LinkedHashMap<>();
        body.put("card_id", cardToken);
        body.put("callback_url", callbackUrl);

        // A null deep link falls back to BCPortalDeepLink.NONE, whose own string then forms the
        // path segment.
        if (portalDeepLink == null) {
            portalDeepLink = BCPortalDeepLink.NONE;
        }
        // The same string is used in the request path and the header path, so both name the same
        // endpoint.
        final String portalDeepLinkStr = portalDeepLink.getPortalDeepLink();
        final BCRestRequest request = new BCRestRequest(
                "portal/" + portalDeepLinkStr,
                BCRestRequestMethod.GET,
                BCTokenHttpsClientHeaderKt.getHeader(
                        this.config,
                        useHeaderSignature,
                        xWalletUUID,
                        BCRestRequestMethod.GET.name(),
                        "portal/" + portalDeepLinkStr + buildQueryString(body),
                        null
                ),
                body,
                this.config.getCertificateSpec()
        );
        BCRestResponse response = this.config.getRestTemplate().requestSecureSync(request);
        validateResponse(response);
        return new LinkResponse(response);
    }

    /**
     * Posts the caller's map unchanged to "wallet/in_app_notification" through executePostRequest,
     * with no extra headers.
     */
    protected final String postInAppNotification(LinkedHashMap<String, Object> body) throws BCRestHttpRequestException {
        return BCTokenHttpsClientExtensionKt.executePostRequest(this.config, "wallet/in_app_notification", null, body);
    }

    /**
     * Builds the same body and follows the same flow as createSession, but sends to "ap_sessions"
     * instead of "sessions".
     */
    protected final SessionResponse createApSession(String xWalletUUID, byte[] stepSecret, final String serializedToken,
                                                    String currentToken, String barcodes, LinkedList<BCTokenDtoUsedToken> usedTokens) throws BCRestHttpRequestException, JSONException, TokenWrapperException {
        final boolean useHeaderSignature = BCTokenHttpsClientHeaderKt.isUseHeaderSignature(this.config);
        BCTokenHttpsClientConfigKt.setApiHost(this.config, BCTokenHttpsClientConfigKt.getHost(this.config, useHeaderSignature));

        LinkedHashMap<String, Object> body = new LinkedHashMap<>();
        body.put("secret", Base64.encodeToString(stepSecret, Base64.NO_WRAP));
        body.put("card_id", serializedToken);
        body.put("current", currentToken != null ? currentToken : "new");
        body.put("stored_barcodes", barcodes);
        body.put("used_tokens", new JSONArray(BCTokenJsonExtensionsKt.toJson(usedTokens)));

        final BCRestRequest request = new BCRestRequest(
                "ap_sessions",
                BCRestRequestMethod.POST,
                BCTokenHttpsClientHeaderKt.getHeader(
                        this.config,
                        useHeaderSignature,
                        xWalletUUID,
                        BCRestRequestMethod.POST.name(),
                        "ap_sessions",
                        body
                ),
                body,
                this.config.getCertificateSpec()
        );
        BCRestResponse response = this.config.getRestTemplate().requestSecureSync(request);
        validateResponse(response);
        return new SessionResponse(response);
    }

    /**
     * Approves an order by POSTing code, token, tip amount and state to "orders/approve", and
     * wraps the reply in OrderApproveResponse.
     */
    protected final OrderApproveResponse approveOrder(String xWalletUUID, String orderToken, String poHTokenId, int tipAmount, String customNonce) throws BCRestHttpRequestException, JSONException {
        final boolean useHeaderSignature = BCTokenHttpsClientHeaderKt.isUseHeaderSignature(this.config);
        BCTokenHttpsClientConfigKt.setApiHost(this.config, BCTokenHttpsClientConfigKt.getHost(this.config, useHeaderSignature));

        LinkedHashMap<String, Object> body = new LinkedHashMap<>();
        body.put("code", orderToken);
        body.put("token", poHTokenId);
        // The tip goes as a decimal string; for example, 150 gives "150" and -5 gives "-5". No
        // range check happens here.
        body.put("tip_amount", "" + tipAmount);
        body.put("state", customNonce);

        final BCRestRequest request = new BCRestRequest(
                "orders/approve",
                BCRestRequestMethod.POST,
                BCTokenHttpsClientHeaderKt.getHeader(
                        this.config,
                        useHeaderSignature,
                        xWalletUUID,
                        BCRestRequestMethod.POST.name(),
                        "orders/approve",
                        body
                ),
                body,
                this.config.getCertificateSpec()
        );
        BCRestResponse response = this.config.getRestTemplate().requestSecureSync(request);
        validateResponse(response);
        return new OrderApproveResponse(response);
    }

    /**
     * POSTs to the same "orders/approve" endpoint as approveOrder, but without the token field,
     * and discards the reply after validation.
     */
    protected final void approveOrderWithTip(String xWalletUUID, String orderToken, int tipAmount, String customNonce) throws BCRestHttpRequestException, JSONException {
        final boolean useHeaderSignature = BCTokenHttpsClientHeaderKt.isUseHeaderSignature(this.config);
        BCTokenHttpsClientConfigKt.setApiHost(this.config, BCTokenHttpsClientConfigKt.getHost(this.config, useHeaderSignature));

        LinkedHashMap<String, Object> body = new LinkedHashMap<>();
        body.put("code", orderToken);
        body.put("tip_amount", "" + tipAmount);
        body.put("state", customNonce);

        final BCRestRequest request = new BCRestRequest(
                "orders/approve",
                BCRestRequestMethod.POST,
                BCTokenHttpsClientHeaderKt.getHeader(
                        this.config,
                        useHeaderSignature,
                        xWalletUUID,
                        BCRestRequestMethod.POST.name(),
                        "orders/approve",
                        body
                ),
                body,
                this.config.getCertificateSpec()
        );
        BCRestResponse response = this.config.getRestTemplate().requestSecureSync(request);
        validateResponse(response);
    }

    /**
     * Sends an acknowledgement to a caller-given path: the callback string is used directly as
     * both the request path and the header path, and ack's value is the only body field.
     */
    protected final void acknowledge(String xWalletUUID, String callback, BCAcknowledgeType ack) throws BCRestHttpRequestException, JSONException {
        final boolean useHeaderSignature = BCTokenHttpsClientHeaderKt.isUseHeaderSignature(this.config);
        BCTokenHttpsClientConfigKt.setApiHost(this.config, BCTokenHttpsClientConfigKt.getHost(this.config, useHeaderSignature));

        LinkedHashMap<String, Object> body = new LinkedHashMap<>();
        body.put("ack", ack.getValue());

        // "" + callback turns a null callback into the path "null" instead of throwing.
        final BCRestRequest request = new BCRestRequest(
                "" + callback,
                BCRestRequestMethod.POST,
                BCTokenHttpsClientHeaderKt.getHeader(
                        this.config,
                        useHeaderSignature,
                        xWalletUUID,
                        BCRestRequestMethod.POST.name(),
                        "" + callback,
                        body
                ),
                body,
                this.config.getCertificateSpec()
        );
        BCRestResponse response = this.config.getRestTemplate().requestSecureSync(request);
        validateResponse(response);
    }

    /**
     * Confirms a merchant token by POSTing to "merchant_tokens/confirm", with the nonce
     * lower-cased as state; for example, "ABC1" becomes "abc1". A null nonce throws
     * NullPointerException before sending.
     */
    protected final void confirmMerchantToken(String xWalletUUID, String merchantToken, String nonce) throws BCRestHttpRequestException, JSONException {
        final boolean useHeaderSignature = BCTokenHttpsClientHeaderKt.isUseHeaderSignature(this.config);
        BCTokenHttpsClientConfigKt.setApiHost(this.config, BCTokenHttpsClientConfigKt.getHost(this.config, useHeaderSignature));

        LinkedHashMap<String, Object> body = new LinkedHashMap<>();
        body.put("merchant_token", merchantToken);
        body.put("state", nonce.toLowerCase());

        final BCRestRequest request = new BCRestRequest(
                "merchant_tokens/confirm",
                BCRestRequestMethod.POST,
                BCTokenHttpsClientHeaderKt.getHeader(
                        this.config,
                        useHeaderSignature,
                        xWalletUUID,
                        BCRestRequestMethod.POST.name(),
                        "merchant_tokens/confirm",
                        body
                ),
                body,
                this.config.getCertificateSpec()
        );
        BCRestResponse response = this.config.getRestTemplate().requestSecureSync(request);
        validateResponse(response);
    }

    /**
     * Posts scanned QR code data with the card token to "qr_code" and wraps the reply in
     * BCTokenQRCodeResponse.
     */
    protected final BCTokenQRCodeResponse postQrCode(String xWalletUUID, String qrCodeData, String cardToken, String xMiniAppId) throws BCRestHttpRequestException, JSONException {
        final boolean useHeaderSignature = BCTokenHttpsClientHeaderKt.isUseHeaderSignature(this.config);
        BCTokenHttpsClientConfigKt.setApiHost(this.config, BCTokenHttpsClientConfigKt.getHost(this.config, useHeaderSignature));

        LinkedHashMap<String, Object> body = new LinkedHashMap<>();
        body.put("qr_code", qrCodeData);
        body.put("token", cardToken);
        LinkedHashMap<String, String> header = BCTokenHttpsClientHeaderKt.getHeader(
                this.config,
                useHeaderSignature,
                xWalletUUID,
                BCRestRequestMethod.POST.name(),
                "qr_code",
                body
        );
        // x-mini-app-id is added only when non-null, and only after getHeader ran, so it is not
        // part of getHeader's input.
        if (xMiniAppId != null) {
            header.put("x-mini-app-id", xMiniAppId);
        }
        final BCRestRequest request = new BCRestRequest(
                "qr_code",
                BCRestRequestMethod.POST,
                header,
                body,
                this.config.getCertificateSpec()
        );
        BCRestResponse response = this.config.getRestTemplate().requestSecureSync(request);
        validateResponse(response);
        return new BCTokenQRCodeResponse(response);
    }

    /**
     * Confirms or declines an authorisation, with the same body of authorisation id and request id
     * either way.
     */
    protected final void confirmAuthorisation(String xWalletUUID, String authorisationId, String requestId, BCTokenManagerImpl.BCConfirmState state) throws BCRestHttpRequestException {
        final boolean useHeaderSignature = BCTokenHttpsClientHeaderKt.isUseHeaderSignature(this.config);
        BCTokenHttpsClientConfigKt.setApiHost(this.config, BCTokenHttpsClientConfigKt.getHost(this.config, useHeaderSignature));

        LinkedHashMap<String, Object> body = new LinkedHashMap<>();
        body.put("authorisation_id", authorisationId);
        body.put("unique_request_id", requestId);
        // CONFIRMED selects the confirm path; any other state, including null, selects the decline
        // path.
        final String pathname = state == BCTokenManagerImpl.BCConfirmState.CONFIRMED ? "user_confirmation/authorisation/confirm" : "user_confirmation/authorisation/decline";

        final BCRestRequest request = new BCRestRequest(
                pathname,
                BCRestRequestMethod.POST,
                BCTokenHttpsClientHeaderKt.getHeader(
                        this.config,
                        useHeaderSignature,
                        xWalletUUID,
                        BCRestRequestMethod.POST.name(),
                        pathname,
                        body
                ),
                body,
                this.config.getCertificateSpec()
        );
        BCRestResponse response = this.config.getRestTemplate().requestSecureSync(request);
        validateResponse(response);
    }

    /**
     * Confirms a recurring token and returns the raw reply body. toJWS builds a signed string from
     * stepSecret, the key holder and jti, and that string goes in the body as signed_payload
     * beside the token id and request id.
     */
    protected final String confirmRecurringToken(BCTokenKeyHolder privateKeyProvider, String jti, String xWalletUUID, String body, String requestId, String stepSecret) throws BCRestHttpRequestException {
        final boolean useHeaderSignature = BCTokenHttpsClientHeaderKt.isUseHeaderSignature(this.config);
        BCTokenHttpsClientConfigKt.setApiHost(this.config, BCTokenHttpsClientConfigKt.getHost(this.config, useHeaderSignature));

        final String signedJwt = BCTokenJWSKt.toJWS(stepSecret, privateKeyProvider, jti);
        LinkedHashMap<String, Object> headerTransform = new LinkedHashMap<>();
        headerTransform.put("signed_payload", signedJwt);
        // The parameter named body is sent as recurring_token_id; it is not used as a request
        // body.
        headerTransform.put("recurring_token_id", body);
        headerTransform.put("unique_request_id", requestId);

        final BCRestRequest request = new BCRestRequest(
                "user_confirmation/recurring_token/confirm",
                BCRestRequestMethod.POST,
                BCTokenHttpsClientHeaderKt.getHeader(
                        this.config,
                        useHeaderSignature,
                        xWalletUUID,
                        BCRestRequestMethod.POST.name(),
                        "user_confirmation/recurring_token/confirm",
                        headerTransform
                ),
                headerTransform,
                this.config.getCertificateSpec()
        );
        BCRestResponse response = this.config.getRestTemplate().requestSecureSync(request);
        validateResponse(response);
        return response.getResponseBody();
    }

    /**
     * Posts telemetry to the public path "public/telemetry/<tag>", with the header flag forced
     * true and an empty wallet UUID, then adds X-Sdk-Host after getHeader.
     */
    protected final void sendTelemetry(String xAppId, String xTelTag, TelemetryRequestDto body) throws BCRestHttpRequestException {
        BCTokenHttpsClientConfigKt.setApiHost(this.config, BCTokenHttpsClientConfigKt.getHost(this.config, true));
        // Copies the DTO's map into a LinkedHashMap, the map type getHeader and BCRestRequest take
        // here.
        LinkedHashMap<String, Object> request = new LinkedHashMap<String, Object>(body.toMap());
        LinkedHashMap<String, String> headers = BCTokenHttpsClientHeaderKt.getHeader(
                this.config,
                true,
                "",
                BCRestRequestMethod.POST.name(),
                "public/telemetry/" + xTelTag,
                request
        );
        headers.put("X-Sdk-Host", xAppId);
        final BCRestRequest restRequest = new BCRestRequest(
                "public/telemetry/" + xTelTag,
                BCRestRequestMethod.POST,
                headers,
                request,
                this.config.getCertificateSpec()
        );
        BCRestResponse response = this.config.getRestTemplate().requestSecureSync(restRequest);
        validateResponse(response);
    }

    /**
     * Asks for AI merchant suggestions by POSTing the current location as a nested map, plus the
     * local suggestions reference, to "wallet/ai_merchant_suggestion". The reply is read into
     * BCAiMerchantSuggestionResponse.
     */
    protected final BCAiMerchantSuggestionResponse fetchAiMerchantSuggestions(String xWalletUUID, BCAiMerchantSuggestionsRequest bcAiMerchantSuggestionRequest) throws BCRestHttpRequestException {
        final boolean useHeaderSignature = BCTokenHttpsClientHeaderKt.isUseHeaderSignature(this.config);
        BCTokenHttpsClientConfigKt.setApiHost(this.config, BCTokenHttpsClientConfigKt.getHost(this.config, useHeaderSignature));

        LinkedHashMap<String, Object> body = new LinkedHashMap<>();
        // A null current location throws NullPointerException here, before any request is built.
        body.put("current_location", bcAiMerchantSuggestionRequest.getCurrentLocation().toRequestParamsMap());
        body.put("local_suggestions_ref", bcAiMerchantSuggestionRequest.getLocalSuggestionsRef());

        final BCRestRequest request = new BCRestRequest(
                "wallet/ai_merchant_suggestion",
                BCRestRequestMethod.POST,
                BCTokenHttpsClientHeaderKt.getHeader(
                        this.config,
                        useHeaderSignature,
                        xWalletUUID,
                        BCRestRequestMethod.POST.name(),
                        "wallet/ai_merchant_suggestion",
                        body
                ),
                body,
                this.config.getCertificateSpec()
        );
        BCRestResponse response = this.config.getRestTemplate().requestSecureSync(request);
        validateResponse(response);
        return JsonExtensionsKt.fromJsonToClass(response.getResponseBody(), BCAiMerchantSuggestionResponse.class, false);
    }

    /**
     * Turns a response into either a normal return or an exception. Each method here that sends
     * through requestSecureSync calls it right after sending, so callers only read bodies that
     * came with an accepted status.
     */
    private static void validateResponse(BCRestResponse response) throws BCRestHttpRequestException {
        // A null response is reported with code -1, a value outside the range of HTTP status
        // codes.
        if (response == null) {
            throw new BCRestHttpRequestException(-1, "Received REST response was null.");
        }

        final int responseCode = response.getResponseCode();
        switch (responseCode) {
            // 200, 201 and 204 are the only statuses treated as success. Any other status,
            // including 202 and every redirect, falls to the default branch.
            case HttpURLConnection.HTTP_OK:
            case HttpURLConnection.HTTP_CREATED:
            case HttpURLConnection.HTTP_NO_CONTENT:
                return;
            default:
                String errorCode = null;
                try {
                    // Reads the error code from a body shaped like {"errors":[{"code":"X"}]}; for
                    // example, a 400 with that body throws with code "X". Only the first array
                    // element is read.
                    final JSONObject jo = new JSONObject(response.getResponseBody());
                    if (!jo.isNull("errors")) {
                        final JSONArray jsonArray = jo.getJSONArray("errors");
                        // An empty errors array, or a first element without code, leaves errorCode
                        // null so the fallback below applies.
                        if (jsonArray.length() > 0) {
                            final JSONObject errorObject = jsonArray.getJSONObject(0);
                            if (!errorObject.isNull("code")) {
                                errorCode = errorObject.getString("code");
                            }
                        }
                    }
                } catch (JSONException ignored) {
                    /* Fall through to retrieving the HTTP response message. */
                }

                // Used when no code was found, whether the body was not JSON, errors was absent or
                // empty, or the first entry had no code. For example, a 500 with an HTML body
                // throws with the response message.
                if (errorCode == null) {
                    errorCode = response.getResponseMessage();
                }

                // The exception carries the real HTTP status alongside the chosen code, so callers
                // can branch on either.
                throw new BCRestHttpRequestException(responseCode, errorCode);
        }
    }

    // Builds "?key=value&key=value" with URL-encoded keys and values; a null value gives an empty value
    private static String buildQueryString(LinkedHashMap<String, Object> params) {
        // Only the GET methods here call this, and only for the path handed to getHeader; the
        // request itself receives the map separately.
        StringBuilder builder = new StringBuilder();
        try {
            Iterator<Map.Entry<String, Object>> iterator = params.entrySet().iterator();
            boolean first = true;
            while (iterator.hasNext()) {
                Map.Entry<String, Object> entry = iterator.next();
                // The first entry gets "?" and each later one "&". For example,
                // {"card_id":"c1","callback_url":"u"} becomes "?card_id=c1&callback_url=u", and an
                // empty map returns "".
                builder.append(first ? "?" : "&");
                first = false;
                // URLEncoder applies form encoding, so a space becomes "+" and "/" becomes "%2F";
                // for example, "a b/c" is written "a+b%2Fc".
                builder.append(URLEncoder.encode(entry.getKey(), "UTF-8"));
                builder.append("=");
                // A null value writes nothing after "=", so the key stays in the query with an
                // empty value.
                if (entry.getValue() != null) {
                    builder.append(URLEncoder.encode(entry.getValue().toString(), "UTF-8"));
                }
            }
        } catch (UnsupportedEncodingException ignored) {
            /* UTF-8 is always available. */
        }
        return builder.toString();
    }

}
