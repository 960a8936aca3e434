/*
 * Resolves the API base endpoint from string resources, choosing the resource by environment. The
 * when covers every Environment value, so adding an environment won't compile until it is mapped
 * here.
 */
package at.privatra.sdk.token

import android.content.Context

import at.privatra.sdk.bluecodesdk.R

internal fun BCDomain.getBaseEndpoint(
    context: Context,
    environment: BCTokenManager.Environment,
): String {
    return when (environment) {
        BCTokenManager.Environment.SANDBOX -> context.getString(R.string.privatra_sdk_token_base_endpoint_bcn_sandbox)
        BCTokenManager.Environment.STAGING -> context.getString(R.string.privatra_sdk_token_base_endpoint_bcn_staging)
        BCTokenManager.Environment.PRODUCTION -> context.getString(R.string.privatra_sdk_token_base_endpoint_bcn_production)
    }
}
