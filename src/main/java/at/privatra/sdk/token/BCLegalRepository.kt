/*
 * Keeps the legal information (version plus terms and data privacy URLs) stored in the session up
 * to date, and decides when it must be shown again. A single instance, made once through create,
 * starts a sync when it is built and again each time the Foreground listener reports a return to
 * the foreground. A sync uses the custom provider if one is given. Otherwise it uses the SDK host
 * config, falling back to the default provider when the host is missing, its request fails or its
 * legal part has no usable data privacy URL. getLegalForState and acknowledgeLegal compare the
 * stored version with the accepted version kept in the session.
 */
package at.privatra.sdk.token

import at.privatra.sdk.network.BCLog
import at.privatra.sdk.bluecodesdk.utils.tryOrNull
import at.privatra.sdk.core.BCBackgroundTask
import at.privatra.sdk.network.BCRestHttpRequestException
import at.privatra.sdk.network.BCRestRequest
import at.privatra.sdk.network.BCRestRequestMethod
import at.privatra.sdk.network.BCRestTemplate
import at.privatra.sdk.token.libraries.com.sjl.util.Foreground

internal class BCLegalRepository(
  private val customLegalProvider: BCCustomLegalProvider?,
  private val session: BCSession,
  private val environment: BCTokenManager.Environment,
  private val tokenManager: BCTokenManager,
  private val sdkHost: String?,
) {

  /**
   * Building the repository already starts network work, so create has side effects; these
   * callbacks only log failures because each successful path stores its result in the session for
   * later reads.
   */
  init {
    // sync legal in background on startup
    syncLegal(object : BCTokenManager.BCTokenResultCallback<BCLegal> {
      override fun onResult(result: BCLegal) {
        // Nothing to do
      }

      override fun onError(error: BCTokenException) {
        BCLog.e(TAG, "Failed to sync legal information.")
      }
    })

    // sync legal in background after returning to foreground
    try {
      val foregroundListener = object : Foreground.Listener {
        override fun onBecameForeground() {
          syncLegal(object : BCTokenManager.BCTokenResultCallback<BCLegal> {
            override fun onResult(result: BCLegal) {
              // Nothing to do
            }

            override fun onError(error: BCTokenException) {
              BCLog.e(TAG, "Failed to sync legal information.")
            }
          })
        }

        override fun onBecameBackground() {
          // Nothing to do
        }
      }

      // If registering the listener fails, the error is caught and only logged, so the repository
      // still works but does not sync again on return to the foreground.
      Foreground.get().addListener(foregroundListener)
    } catch (e: Exception) {
      BCLog.e(TAG, "Failed to attach foreground listener.")
    }
  }

  /**
   * A configured custom provider takes priority: its task is started and the method returns before
   * the SDK host is touched.
   */
  fun syncLegal(callback: BCTokenManager.BCTokenResultCallback<BCLegal>) {
    val customLegalProvider = customLegalProvider
    if (customLegalProvider != null) {
      // The request runs on the thread pool; any failure is reduced to
      // TokenErrorNotifier.notifyError, so the caller never gets the original exception.
      object : BCBackgroundTask<Void, Void, BCLegal>() {
        @Throws(Exception::class)
        override fun handleBackground(vararg voids: Void?): BCLegal {
          return syncLegal(customLegalProvider)
        }

        override fun handleError(e: Exception) {
          BCLog.e("BCTokenManager - Failed to request ${this::class.java.name}", e.message)
          TokenErrorNotifier.notifyError(callback)
        }

        override fun handleResult(result: BCLegal) {
          callback.onResult(result)
        }
      }.executeOnExecutor(BCBackgroundTask.THREAD_POOL_EXECUTOR)
      return
    }
    // A null or blank host throws here on purpose, so control passes through the catch to the
    // default provider task at the end.
    try {
      if (sdkHost == null || sdkHost.isBlank()) {
        throw Exception("SDK host is not set.")
      }

      tokenManager.requestSdkHostConfig(sdkHost, object : BCTokenManager.BCTokenResultCallback<String> {
        override fun onResult(result: String) {
          // A null legal here means the host config had no usable data privacy URL, for example a
          // blank one or the literal text null, so the default provider is asked instead.
          val legal = tryOrNull { BCLegal.fromSdkHostConfigJson(result) }

          if (legal == null) {
            object : BCBackgroundTask<Void, Void, BCLegal>() {
              @Throws(Exception::class)
              override fun handleBackground(vararg voids: Void?): BCLegal {
                return syncLegal(BCDefaultLegalProvider())
              }

              override fun handleError(e: Exception) {
                BCLog.e("BCTokenManager - Failed to request ${this::class.java.name}", e.message)
                TokenErrorNotifier.notifyError(callback)
              }

              override fun handleResult(result: BCLegal) {
                callback.onResult(result)
              }
            }.executeOnExecutor(BCBackgroundTask.THREAD_POOL_EXECUTOR)
            return
          }

          // The host path stores its result here itself; the provider paths store it inside the
          // private syncLegal.
          session.setLegal(legal)
          callback.onResult(legal)
        }

        // When the host config request fails, the default provider is tried instead of reporting
        // an error at once.
        override fun onError(error: BCTokenException) {
          BCLog.e(TAG, "Failed to sync legal information.", error)
          syncLegalFallback(callback)
        }
      })
      // Returning here stops the default provider task below from also running once the host
      // request has been started.
      return
    } catch (e: Exception) {
      BCLog.e(TAG, "Failed to sync legal information.", e)
    }

    // Reached only when the host check, or the call to requestSdkHostConfig itself, threw
    // synchronously.
    object : BCBackgroundTask<Void, Void, BCLegal>() {
      @Throws(Exception::class)
      override fun handleBackground(vararg voids: Void?): BCLegal {
        return syncLegal(BCDefaultLegalProvider())
      }

      override fun handleError(e: Exception) {
        BCLog.e("BCTokenManager - Failed to request ${this::class.java.name}", e.message)
        TokenErrorNotifier.notifyError(callback)
      }

      override fun handleResult(result: BCLegal) {
        callback.onResult(result)
      }
    }.executeOnExecutor(BCBackgroundTask.THREAD_POOL_EXECUTOR)
  }

  /**
   * Runs the same default provider task as the inline copies in syncLegal; it is called from the
   * host error callback.
   */
  private fun syncLegalFallback(callback: BCTokenManager.BCTokenResultCallback<BCLegal>) {
    object : BCBackgroundTask<Void, Void, BCLegal>() {
      @Throws(Exception::class)
      override fun handleBackground(vararg voids: Void?): BCLegal {
        return syncLegal(BCDefaultLegalProvider())
      }

      override fun handleError(e: Exception) {
        BCLog.e("BCTokenManager - Failed to request ${this::class.java.name}", e.message)
        TokenErrorNotifier.notifyError(callback)
      }

      override fun handleResult(result: BCLegal) {
        callback.onResult(result)
      }
    }.executeOnExecutor(BCBackgroundTask.THREAD_POOL_EXECUTOR)
  }

  /**
   * Null until some sync has stored legal information in the session.
   */
  val dataPrivacyUrl: String?
    get() = session.getLegal()?.dataPrivacyUrl

  /**
   * Returns the stored legal only when it is newer than the accepted version or the SDK is new.
   * For example, stored version 3 with accepted 2 returns the legal, while accepted 3 returns null
   * unless the state is SDK_NEW. With nothing stored the version becomes -1, and the result is
   * null in either case.
   */
  fun getLegalForState(sdkState: BCSdkState): BCLegal? {
    val legal = session.getLegal()
    val newVersion = legal?.version ?: -1
    return if (newVersion > session.getAcceptedLegalVersion() || sdkState == BCSdkState.SDK_NEW) {
      legal
    } else null
  }

  /**
   * Marks the stored version as accepted, so getLegalForState stops returning it until a higher
   * version arrives; it does nothing when no legal is stored.
   */
  fun acknowledgeLegal() {
    val newVersion = session.getLegal()?.version ?: return
    session.setAcceptedLegalVersion(newVersion)
  }

  /**
   * Sync Legal information from the url provided from the customLegalProvider with the backend. Stores the result
   * in local storage and returns the new legal information.
   * @return synced legal information
   */
  @Throws(Exception::class)
  private fun syncLegal(customLegalProvider: BCCustomLegalProvider): BCLegal {
    try {
      // valueOf maps the token manager environment to the REST environment by constant name, so
      // both enums must share names, or an IllegalArgumentException ends up in the catch below.
      val templateBuilder = BCRestTemplate.Builder
        .create(BCRestTemplate.Environment.valueOf(environment.name))
      templateBuilder.setRootUrl(customLegalProvider.getLegalUrl())

      val response = templateBuilder.requestSync(BCRestRequest(null, BCRestRequestMethod.GET, null, null))

      val json = response.responseBody
      // Any response code other than 200, or a null body, counts as a failure.
      if (response.responseCode != 200 || json == null) {
        throw BCRestHttpRequestException("Request failed with code ${response.responseCode}.")
      }

      val legal = customLegalProvider.mapLegalUrlResponse(json)
      session.setLegal(legal)
      return legal
    } catch (e: Exception) {
      BCLog.e(TAG, "Failed to sync legal information.", e)
      throw Exception("Failed to get legal information.")
    }
  }

  companion object {
      private const val TAG = "BCLegalRepository"

    /**
     * Holds the single repository. Only the first create call sets it, and later calls with other
     * arguments are ignored.
     */
    private lateinit var instance: BCLegalRepository

    /**
     * Create an instance ([instance]) of [BCLegalRepository] that is to be used for fetching Legal information.
     * The SDK calls this method itself, so there's no need to do that.
     * @param customLegalProvider The implementation of [BCCustomLegalProvider] for loading legal information;
     * pass null to signal that no custom legal provider is available.
     */
    @JvmStatic
    fun create(
      customLegalProvider: BCCustomLegalProvider?,
      session: BCSession,
      environment: BCTokenManager.Environment = BCTokenManager.Environment.PRODUCTION,
      tokenManager: BCTokenManager,
      sdkHost: String?
    ) {
      if (!::instance.isInitialized) {
        instance = BCLegalRepository(customLegalProvider, session, environment, tokenManager, sdkHost)
      }
    }

    /**
     * Get an instance ([instance]) of [BCLegalRepository].
     * @return An instance of [BCLegalRepository] if legal is enabled and [create] has been called,
     * or throws otherwise.
     */
    @JvmStatic
    fun getInstance(): BCLegalRepository {
      // Throws a plain Exception until create has run.
      if (!::instance.isInitialized) {
        throw Exception("Custom legal provider not set. Call BCTokenManager.setCustomLegalProvider() first.")
      }
      return instance
    }
  }
}
