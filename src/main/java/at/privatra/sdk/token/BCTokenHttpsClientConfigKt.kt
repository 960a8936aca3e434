/*
 * Builds request hosts from the config. Each host starts from the environment's host. On STAGING
 * with a custom endpoint, the staging base endpoint is swapped for that endpoint; otherwise, for
 * the BCN domain, the environment base endpoint is swapped for the domain's. getHost also strips
 * "-api" when header signatures are used. getCertUuid reads the session's certificate UUID, and
 * setApiHost points the shared REST template at the chosen host under /v1.
 */
@file:JvmName("BCTokenHttpsClientConfigKt")

package at.privatra.sdk.token

import at.privatra.sdk.bluecodesdk.R

internal fun BCTokenHttpsClientConfig.getHost(isUseHeaderSignature: Boolean): String {
    var host: String = this.environment.getHost(this.context)

    if (isUseHeaderSignature) {
        // Removes every "-api" occurrence, so a host "ab-api.cd" becomes "ab.cd".
        host = host.replace("-api", "")
    }

    // Any non-null customEndpoint qualifies, even an empty one, and this branch takes precedence
    // over the BCN domain branch.
    if (this.environment === BCTokenManager.Environment.STAGING
            && this.customEndpoint != null && this.customEndpoint
                            .length >= 0) {
        host = host.replace(
                this.context.getString(R.string.privatra_sdk_token_base_endpoint_staging),
                this.customEndpoint
        )
    } else if (this.domain != null && this.domain == BCDomain.BCN) {
        host = host.replace(
                this.environment.getBaseEndpoint(this.context),
                this.domain.getBaseEndpoint(this.context, this.environment)
        )
    }

    return host
}

internal fun BCTokenHttpsClientConfig.getHostCA(): String {
    // Uses the same endpoint substitution as getHost, but starts from the CA host and never strips
    // "-api".
    var host: String = this.environment.getHostCA(this.context)

    if (this.environment === BCTokenManager.Environment.STAGING
            && this.customEndpoint != null && this.customEndpoint
                            .length >= 0
    ) {
        host = host.replace(
                this.context.getString(R.string.privatra_sdk_token_base_endpoint_staging),
                this.customEndpoint
        )
    } else if (this.domain != null && this.domain == BCDomain.BCN) {
        host = host.replace(
                this.environment.getBaseEndpoint(this.context),
                this.domain.getBaseEndpoint(this.context, this.environment)
        )
    }


    return host
}

internal fun BCTokenHttpsClientConfig.getCertUuid(): String {
    var certUuid: String? = null
    // A BCTokenException from the session is swallowed, so a missing UUID yields an empty string
    // instead of an error.
    try {
        certUuid = this.session.getCertUuid()
    } catch (e: BCTokenException) {
    }

    return certUuid ?: ""
}


internal fun BCTokenHttpsClientConfig.setApiHost(apiHost: String) {
    // Overwrites the shared template's root URL, so every later request on this template goes to
    // this host until it is set again.
    restTemplate.setRootUrl("https://$apiHost/v1")
}
