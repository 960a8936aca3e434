/*
 * Stand-in for the SDK's native core, the JNI library "native_js_bridge" that
 * at.privatra.sdk.bluecodesdk.rust.NativeJsBridge binds. The real core renders the SDK's screens into
 * web pages and drives them with events; it can't be had, so this one only relays, with no product logic:
 *  - a message that a bridge's page posts (bridgeDidReceiveWebviewEvent) of the form
 *    {"type": N, "payload": P} becomes send_native_event(N, P) on that bridge (P unescaped when it is a
 *    JSON string, else its JSON text; "" when absent); other messages are dropped;
 *  - every other call from Kotlin is handed to that bridge's page with send_webview_event as
 *    {"call": "<function name>", "data": <its argument as JSON, null when it takes none>}.
 * A handle is one bridge: a global reference to its NativeJsBridge object. dispose and disposeBridge
 * release it; unknown or released handles are ignored. createNativeJsBridge never calls back, and a Java
 * exception left by a callback is cleared. pom.xml builds it with gcc into target/native.
 */
#include <jni.h>
#include <pthread.h>
#include <stdio.h>
#include <stdlib.h>
#include <string.h>

#define JNI(name) Java_at_privatra_sdk_bluecodesdk_rust_NativeJsBridge_##name

static jobject *bridges; /* handle h is bridges[h - 1], NULL once released */
static jlong bridge_count;
static pthread_mutex_t lock = PTHREAD_MUTEX_INITIALIZER;

typedef struct { char *s; size_t len, cap; } buf;

static void put(buf *b, const char *s, size_t n) {
    if (b->len + n + 1 > b->cap) {
        b->cap = (b->len + n + 1) * 2;
        b->s = realloc(b->s, b->cap);
    }
    memcpy(b->s + b->len, s, n);
    b->len += n;
    b->s[b->len] = 0;
}

static void puts_(buf *b, const char *s) { put(b, s, strlen(s)); }

/* Appends s (modified UTF-8, as JNI hands it out) as a JSON string literal that is also valid JavaScript. */
static void put_json_string(buf *b, const char *s) {
    char esc[8];
    put(b, "\"", 1);
    for (const unsigned char *p = (const unsigned char *) s; *p; p++) {
        if (*p == '"' || *p == '\\') {
            esc[0] = '\\'; esc[1] = *p;
            put(b, esc, 2);
        } else if (*p < 0x20 || (p[0] == 0xC0 && p[1] == 0x80)) {
            snprintf(esc, sizeof esc, "\\u%04x", *p < 0x20 ? *p : 0);
            put(b, esc, 6);
            if (*p == 0xC0) p++;
        } else if (p[0] == 0xE2 && p[1] == 0x80 && (p[2] == 0xA8 || p[2] == 0xA9)) {
            puts_(b, p[2] == 0xA8 ? "\\u2028" : "\\u2029");
            p += 2;
        } else {
            put(b, (const char *) p, 1);
        }
    }
    put(b, "\"", 1);
}

static const char *ws(const char *p) {
    while (*p == ' ' || *p == '\t' || *p == '\n' || *p == '\r') p++;
    return p;
}

/* p is at a JSON string's opening quote: returns the position after it (NULL if malformed) and, when out is
   given, appends its unescaped text in modified UTF-8. */
static const char *string_end(const char *p, buf *out) {
    for (p++; *p != '"'; p++) {
        char c[3];
        if (!*p) return NULL;
        if (*p != '\\') {
            if (out) put(out, p, 1);
            continue;
        }
        switch (*++p) {
        case '"': case '\\': case '/': c[0] = *p; break;
        case 'b': c[0] = '\b'; break;
        case 'f': c[0] = '\f'; break;
        case 'n': c[0] = '\n'; break;
        case 'r': c[0] = '\r'; break;
        case 't': c[0] = '\t'; break;
        case 'u': {
            unsigned u = 0;
            for (int i = 1; i <= 4; i++) {
                char h = p[i];
                if (h >= '0' && h <= '9') u = u * 16 + (h - '0');
                else if (h >= 'a' && h <= 'f') u = u * 16 + (h - 'a' + 10);
                else if (h >= 'A' && h <= 'F') u = u * 16 + (h - 'A' + 10);
                else return NULL;
            }
            p += 4;
            /* each UTF-16 unit on its own, as modified UTF-8 encodes surrogates and U+0000 */
            if (u && u < 0x80) {
                c[0] = (char) u;
                if (out) put(out, c, 1);
            } else if (u < 0x800) {
                c[0] = (char) (0xC0 | u >> 6); c[1] = (char) (0x80 | (u & 0x3F));
                if (out) put(out, c, 2);
            } else {
                c[0] = (char) (0xE0 | u >> 12); c[1] = (char) (0x80 | (u >> 6 & 0x3F)); c[2] = (char) (0x80 | (u & 0x3F));
                if (out) put(out, c, 3);
            }
            continue;
        }
        default: return NULL;
        }
        if (out) put(out, c, 1);
    }
    return p + 1;
}

/* Returns the position after the JSON value at p, or NULL if malformed. */
static const char *value_end(const char *p) {
    p = ws(p);
    if (*p == '"') return string_end(p, NULL);
    if (*p == '{' || *p == '[') {
        char close = *p == '{' ? '}' : ']';
        p = ws(p + 1);
        if (*p == close) return p + 1;
        for (;;) {
            if (close == '}') {
                if (*p != '"' || !(p = string_end(p, NULL))) return NULL;
                p = ws(p);
                if (*p++ != ':') return NULL;
            }
            if (!(p = value_end(p))) return NULL;
            p = ws(p);
            if (*p == close) return p + 1;
            if (*p++ != ',') return NULL;
            p = ws(p);
        }
    }
    const char *start = p;
    while (*p && strchr("+-.0123456789eEtruefalsn", *p)) p++;
    return p > start ? p : NULL;
}

/* Reads {"type": N, "payload": P} into type and payload; returns 0 unless it is an object with an integer type. */
static int parse_event(const char *p, jint *type, buf *payload) {
    int has_type = 0;
    p = ws(p);
    if (*p++ != '{') return 0;
    for (p = ws(p); *p == '"';) {
        const char *key = p, *value;
        if (!(p = string_end(p, NULL))) return 0;
        size_t key_len = p - key;
        p = ws(p);
        if (*p++ != ':') return 0;
        value = p = ws(p);
        if (!(p = value_end(p))) return 0;
        if (key_len == 6 && !memcmp(key, "\"type\"", 6)) {
            char *end;
            long n = strtol(value, &end, 10);
            if (end != p) return 0;
            *type = (jint) n;
            has_type = 1;
        } else if (key_len == 9 && !memcmp(key, "\"payload\"", 9)) {
            payload->len = 0;
            if (*value == '"') string_end(value, payload);
            else put(payload, value, p - value);
        }
        p = ws(p);
        if (*p == '}') return has_type;
        if (*p++ != ',') return 0;
        p = ws(p);
    }
    return 0;
}

/* A local reference to the bridge behind handle, or NULL when the handle is unknown or released. */
static jobject bridge_for(JNIEnv *env, jlong handle) {
    jobject bridge = NULL;
    pthread_mutex_lock(&lock);
    if (handle > 0 && handle <= bridge_count && bridges[handle - 1])
        bridge = (*env)->NewLocalRef(env, bridges[handle - 1]);
    pthread_mutex_unlock(&lock);
    return bridge;
}

/* Calls bridge.send_native_event(type, text) when native, else bridge.send_webview_event(text). */
static void call_back(JNIEnv *env, jobject bridge, int native, jint type, const char *text) {
    jclass cls = (*env)->GetObjectClass(env, bridge);
    jmethodID method = native
        ? (*env)->GetMethodID(env, cls, "send_native_event", "(ILjava/lang/String;)V")
        : (*env)->GetMethodID(env, cls, "send_webview_event", "(Ljava/lang/String;)V");
    jstring arg = method ? (*env)->NewStringUTF(env, text) : NULL;
    if (arg && native) (*env)->CallVoidMethod(env, bridge, method, type, arg);
    else if (arg) (*env)->CallVoidMethod(env, bridge, method, arg);
    (*env)->ExceptionClear(env);
    (*env)->DeleteLocalRef(env, arg);
    (*env)->DeleteLocalRef(env, cls);
}

/* Hands a call to the bridge's page: data is the argument's JSON text, or the string str as a JSON string. */
static void relay(JNIEnv *env, jlong handle, const char *call, const char *data, jstring str) {
    jobject bridge = bridge_for(env, handle);
    if (!bridge) return;
    buf json = {0};
    puts_(&json, "{\"call\": ");
    put_json_string(&json, call);
    puts_(&json, ", \"data\": ");
    if (str) {
        const char *chars = (*env)->GetStringUTFChars(env, str, NULL);
        if (chars) put_json_string(&json, chars);
        (*env)->ReleaseStringUTFChars(env, str, chars);
    } else {
        puts_(&json, data);
    }
    puts_(&json, "}");
    call_back(env, bridge, 0, 0, json.s);
    free(json.s);
    (*env)->DeleteLocalRef(env, bridge);
}

JNIEXPORT jlong JNICALL JNI(createNativeJsBridge)(JNIEnv *env, jclass cls, jobject context) {
    jlong handle = 0;
    jobject ref = (*env)->NewGlobalRef(env, context);
    pthread_mutex_lock(&lock);
    jobject *grown = realloc(bridges, (bridge_count + 1) * sizeof *bridges);
    if (grown) {
        bridges = grown;
        bridges[bridge_count] = ref;
        handle = ++bridge_count;
    }
    pthread_mutex_unlock(&lock);
    return handle;
}

static void release(JNIEnv *env, jlong handle) {
    pthread_mutex_lock(&lock);
    if (handle > 0 && handle <= bridge_count && bridges[handle - 1]) {
        (*env)->DeleteGlobalRef(env, bridges[handle - 1]);
        bridges[handle - 1] = NULL;
    }
    pthread_mutex_unlock(&lock);
}

JNIEXPORT void JNICALL JNI(dispose)(JNIEnv *env, jclass cls, jlong bridge) { release(env, bridge); }
JNIEXPORT void JNICALL JNI(disposeBridge)(JNIEnv *env, jclass cls, jlong bridge) { release(env, bridge); }

JNIEXPORT void JNICALL JNI(bridgeDidReceiveWebviewEvent)(JNIEnv *env, jclass cls, jlong handle, jstring data) {
    jobject bridge = data ? bridge_for(env, handle) : NULL;
    if (!bridge) return;
    const char *message = (*env)->GetStringUTFChars(env, data, NULL);
    buf payload = {0};
    jint type = 0;
    put(&payload, "", 0);
    if (message && parse_event(message, &type, &payload)) call_back(env, bridge, 1, type, payload.s);
    (*env)->ReleaseStringUTFChars(env, data, message);
    free(payload.s);
    (*env)->DeleteLocalRef(env, bridge);
}

/* The calls that are handed to the page, by argument type (NativeJsBridge.kt's external functions). */
#define VOID_CALLS(X) \
    X(applicationDidEnterForeground) X(applicationWillEnterBackground) X(didCancelNfcPayment) \
    X(didSetSettingsDeepLink) X(didStartNfcPayment) X(executeDeepLinkIfAny) X(failedToFetchAmountModifiers) \
    X(failedToFetchCountryConfig) X(failedToFetchCurrencyExchangeRate) X(failedToFetchOnlineCards) \
    X(failedToFetchRemoteMerchantSuggestions) X(failedToSendTelemetry) X(getLegalConfigFailed) \
    X(navigateToMerchantSuggestions) X(navigateToPaymentView) X(navigateToPinView) X(nfcOnboardingCanceled) \
    X(nfcOnboardingFailed) X(nfcOnboardingSuccessful) X(nfcPaymentSuccessful) \
    X(nfcWalletInitialisationFailed) X(nfcWalletInitialisationSuccessful) X(onboardingWillClose) \
    X(paymentCanceled) X(paymentInProgress) X(requestCanPay) X(requestCurrentContractInfo) \
    X(requestOpenInAppNotificationInbox) X(requestOpenQrcodeScanner) X(requestOpenSettings) \
    X(requestSdkUnlockFromVas) X(requestVasHostConfig) X(settingsWillClose) X(setupPinFailed) X(unlockFailed) \
    X(unlockSuccessful) X(vasDidMount) X(authorisationCanceled) X(authorisationInProgress)

#define BOOLEAN_CALLS(X) \
    X(hasOnboardedCards) X(hasPaymentViewExpired) X(isActionAuthorized) \
    X(resetPrivatraForSecurityReasonSuccessful) X(resetPrivatraSuccessful) X(setSdkUnlocked) \
    X(setResumeMiniApp) X(setResumeOnboarding) X(setTutorialVisibility) X(setVasFullscreen) X(setInitialised)

#define STRING_CALLS(X) \
    X(didRemoveNfcPayment) X(initialiseVasPayment) X(nfcPaymentFailed) X(paymentConfirmation) \
    X(paymentFailed) X(paymentSuccessful) X(requestDatabaseConnection) X(setupPinComplete) X(tokenBurned) \
    X(setVasContentDeepLink) X(setMerchantTokenConfirmationResult) X(setMerchantTokenRequest) \
    X(setMerchantTokenState) X(setReuseableMerchantTokenConfirmationResult) \
    X(setReuseableMerchantTokenRequest) X(setCardOverlayWorkflowResult) X(setCurrentLocation) \
    X(setCurrentCardIndex) X(setComponentLayoutPosition) X(setCustomLayoutProvider) \
    X(setCustomLoadingProvider) X(setCustomMerchantSuggestionTheme) X(setCustomMerchantSuggestions) \
    X(setCustomTextProvider) X(setCustomTheme) X(setPrivatraRenderer) X(setPrivatraRendererCustomContent) \
    X(setExtendedCustomTextProvider) X(setSdkHostConfig) X(setRemoteAiMerchantSuggestions) \
    X(setRemoteMerchantSuggestions) X(setCountryConfig) X(setCurrencyExchangeRate) X(setLegalConfig) \
    X(setTutorial) X(setSettings) X(setSettingsDeepLink) X(setCustomSettings) X(setAmountModifiers) \
    X(setCountries) X(setDeepLink) X(setWelcomeConfig) X(setQrCodeContent) X(setQrCodeProcessingResult) \
    X(setQrCodeInfoResult) X(setNewPinResult) X(setInAppNotificationsResult) X(setRequestedPermissionResult) \
    X(setDeepLinkResult) X(setNetworkConnectivityType) X(setOnboardingTrackingEvent) X(setVasUrl) \
    X(setOnlineCards) X(setOfflineCards) X(setNfcCardInfo) X(authorizeAction) X(bottomsheetClosed) \
    X(bottomsheetOpened) X(authorisationConfirmationRequest) X(authorisationDeclined) X(authorisationFailed) \
    X(authorisationSuccessful) X(authorisationTimeout) X(applyDebugState) X(executeUiAction) \
    X(setMerchantSuggestionDeepLink) X(setMerchantSuggestionBanners) X(didSendTelemetrySuccessful) \
    X(didReceiveRemotePushNotification) X(requestCancelLocalPushNotification) \
    X(setLocalPushNotificationFromVas)

#define VOID_CALL(name) \
    JNIEXPORT void JNICALL JNI(name)(JNIEnv *env, jclass cls, jlong bridge) { relay(env, bridge, #name, "null", NULL); }
#define BOOLEAN_CALL(name) \
    JNIEXPORT void JNICALL JNI(name)(JNIEnv *env, jclass cls, jlong bridge, jboolean value) { \
        relay(env, bridge, #name, value ? "true" : "false", NULL); \
    }
#define STRING_CALL(name) \
    JNIEXPORT void JNICALL JNI(name)(JNIEnv *env, jclass cls, jlong bridge, jstring data) { \
        relay(env, bridge, #name, "null", data); \
    }

VOID_CALLS(VOID_CALL)
BOOLEAN_CALLS(BOOLEAN_CALL)
STRING_CALLS(STRING_CALL)
