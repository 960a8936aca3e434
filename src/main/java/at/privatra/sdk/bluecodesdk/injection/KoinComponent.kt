package at.privatra.sdk.bluecodesdk.injection

import org.koin.core.Koin

/**
 * Base interface for components that need to access dependencies in the SDK. Works like [org.koin.core.component.KoinComponent]
 * but takes its Koin instance from KoinContext.
 */
interface KoinComponent : org.koin.core.component.KoinComponent {
    /**
     * Uses the SDK's own KoinContext instead of the global Koin, keeping SDK bindings apart from
     * any host app container.
     */
    override fun getKoin(): Koin = KoinContext.getKoin()
}
