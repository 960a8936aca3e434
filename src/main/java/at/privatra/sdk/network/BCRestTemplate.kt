/*
 * Defines the public REST client contract: callback-based and blocking request variants,
 * cancellation, and setting the root URL. Builder.create returns a BCRestTemplateImpl for the
 * chosen Environment, and each Environment maps to a log level number.
 */
package at.privatra.sdk.network

interface BCRestTemplate {
  enum class Environment {
    PRODUCTION,
    SANDBOX,
    STAGING;

    /**
     * Returns 9 for PRODUCTION and 3 for SANDBOX and STAGING. The when is exhaustive, so any new
     * constant must be added here.
     */
    fun getLogLevel(): Int {
      return when (this) {
        PRODUCTION -> 9
        SANDBOX -> 3
        STAGING -> 3
      }
    }
  }

  interface BCRestTemplateCallback {
    fun onResult(result: BCRestResponse)
    fun onError(error: BCRestHttpRequestException)
  }

  object Builder {
    fun create(environment: Environment): BCRestTemplate {
      return BCRestTemplateImpl(environment)
    }
  }

  fun cancelRequest(request: BCRestRequest)
  fun request(request: BCRestRequest, callback: BCRestTemplateCallback)
  @Throws(BCRestHttpRequestException::class)
  fun requestSync(request: BCRestRequest): BCRestResponse
  @Throws(BCRestHttpRequestException::class)
  fun requestSyncUseUrlParams(request: BCRestRequest): BCRestResponse

  fun requestSecure(request: BCRestRequest, callback: BCRestTemplateCallback)
  @Throws(BCRestHttpRequestException::class)
  fun requestSecureSync(request: BCRestRequest): BCRestResponse

  fun setRootUrl(rootUrl: String)
}
