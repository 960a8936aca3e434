/*
 * Hands callers whatever container a KoinComponent resolves from, by delegating to that
 * component's own getKoin.
 */
package at.privatra.sdk.bluecodesdk.business

import org.koin.core.Koin
import org.koin.core.component.KoinComponent

/** The Koin container a component resolves from (the SDK's own one for the SDK's KoinComponent). */
internal object KoinProvider {
    fun koinFor(component: KoinComponent): Koin = component.getKoin()
}
