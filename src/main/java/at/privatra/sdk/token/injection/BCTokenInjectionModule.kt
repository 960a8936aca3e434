package at.privatra.sdk.token.injection

import at.privatra.sdk.token.BCTokenManager
import org.koin.core.module.Module
import org.koin.dsl.module

/**
 * Dependency injection module for the token sdk
 */
internal object BCTokenInjectionModule {

    /**
     * Builds a new module that provides a single [BCTokenManager]
     */
    val tokenSdkModule: Module
        get() = module {
            // Single means one shared manager per Koin container, created on first request.
            single { BCTokenManager.create() }
        }
}
