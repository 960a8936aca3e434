/*
 * Sends REST requests against a root URL that must first be given through setRootUrl. The sync
 * methods run on the caller's thread, and the callback methods run on the background thread pool.
 * Every path hands the request to BCRestHttpRequestUtil.runRequest with two flags, secure and
 * resolveParams, and reports failures as BCRestHttpRequestException. Before setRootUrl is called,
 * sync calls throw, while callback calls start no task and never call the callback.
 */
package at.privatra.sdk.network

import at.privatra.sdk.core.BCBackgroundTask
import at.privatra.sdk.core.Logger

internal class BCRestTemplateImpl(
    environment: BCRestTemplate.Environment
) : BCRestTemplate {

    // http requests utility.
    private val requestUtil: BCRestHttpRequestUtil

    // The base url for all requests.
    private var rootUrl: String? = null

    init {
        // Sets the shared BCLog logger at the environment's log level each time an instance is
        // built.
        BCLog.setLogger(Logger().apply { setLogLevel(environment.getLogLevel()) })
        requestUtil = BCRestHttpRequestUtil()
    }

    private fun executeRequest(
        request: BCRestRequest,
        secure: Boolean,
        resolveParams: Boolean
    ): BCRestResponse {
        try {
            // Returns only when a root URL is set and runRequest gives a non-null response; either
            // miss falls through to the throw below.
            rootUrl?.let { rootUrl ->
                requestUtil.runRequest(request, rootUrl, secure, resolveParams)?.let { response ->
                    return response
                }
            }
            throw BCRestHttpRequestException("Root url not set.")
        } catch (e: Exception) {
            // Passes on this type unchanged, including the "Root url not set." thrown inside the
            // try, so it is not wrapped twice.
            if (e is BCRestHttpRequestException) {
                throw e
            }
            // Any other exception is rebuilt from its message alone, so its type and cause are
            // lost.
            throw BCRestHttpRequestException(e.message)
        }
    }

    override fun cancelRequest(request: BCRestRequest) {
        requestUtil.cancelRequest(request)
    }

    override fun request(request: BCRestRequest, callback: BCRestTemplate.BCRestTemplateCallback) {
        // With no root URL this is a no-op, and neither onResult nor onError is ever called.
        rootUrl?.let { rootUrl ->
            object : BCBackgroundTask<Void, Void, BCRestResponse>() {
                override fun handleBackground(vararg params: Void?): BCRestResponse {
                    // Not secure, and parameters are resolved, matching requestSync.
                    return requestUtil.runRequest(request, rootUrl, false, true)
                }

                override fun handleError(error: Exception) {
                    BCLog.e("BCRestTemplate", error.message)
                    if (error is BCRestHttpRequestException) {
                        callback.onError(error)
                    } else {
                        // Foreign exceptions are wrapped so callbacks only ever receive
                        // BCRestHttpRequestException.
                        callback.onError(BCRestHttpRequestException(error.message))
                    }
                }

                override fun handleResult(result: BCRestResponse) {
                    callback.onResult(result)
                }
            }.executeOnExecutor(BCBackgroundTask.THREAD_POOL_EXECUTOR)
        }
    }

    override fun requestSecure(request: BCRestRequest, callback: BCRestTemplate.BCRestTemplateCallback) {
        rootUrl?.let { rootUrl ->
            object : BCBackgroundTask<Void, Void, BCRestResponse>() {
                override fun handleBackground(vararg params: Void?): BCRestResponse {
                    // Same as request except secure is true, matching requestSecureSync.
                    return requestUtil.runRequest(request, rootUrl, true, true)
                }

                override fun handleError(error: Exception) {
                    BCLog.e("BCRestTemplate", error.message)
                    if (error is BCRestHttpRequestException) {
                        callback.onError(error)
                    } else {
                        callback.onError(BCRestHttpRequestException(error.message))
                    }
                }

                override fun handleResult(result: BCRestResponse) {
                    callback.onResult(result)
                }
            }.executeOnExecutor(BCBackgroundTask.THREAD_POOL_EXECUTOR)
        }
    }

    override fun requestSecureSync(request: BCRestRequest): BCRestResponse {
        return executeRequest(request, true, true)
    }

    override fun requestSync(request: BCRestRequest): BCRestResponse {
        return executeRequest(request, false, true)
    }

    /**
     * The only path that passes resolveParams as false.
     */
    override fun requestSyncUseUrlParams(request: BCRestRequest): BCRestResponse {
        return executeRequest(request, false, false)
    }

    override fun setRootUrl(rootUrl: String) {
        this.rootUrl = rootUrl
    }

    companion object
}
