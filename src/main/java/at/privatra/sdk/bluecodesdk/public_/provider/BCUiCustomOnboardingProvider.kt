package at.privatra.sdk.bluecodesdk.public_.provider

import java.io.Serializable

/**
 * Extends Serializable. Both methods may return null, and null means no extra URL parameter or
 * prefill data is supplied.
 */
public interface BCUiCustomOnboardingProvider: Serializable {

    /**
     * Parse the payload and add pretensioned data to the founding url of the BCCardFoundingWebViewFragment
     */
    public fun getCustomOnboardingUrlParam(): String?

    /**
     * Parse the payload and pass to the founding preffilData parameter that allows contract pre-tensioning.
     */
    public fun getEncryptedPrefillData(): String?
}
