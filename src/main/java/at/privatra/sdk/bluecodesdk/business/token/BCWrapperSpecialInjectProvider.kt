/*
 * Supplies a BridgeEventHandler from Koin on each call: a scoped component resolves it from its
 * own scope, and any other component resolves it from the Koin instance that KoinProvider.koinFor
 * returns, with the same qualifier and parameters either way.
 */
package at.privatra.sdk.bluecodesdk.business.token

import at.privatra.sdk.bluecodesdk.business.KoinProvider
import at.privatra.sdk.bluecodesdk.rust.BridgeEventHandler

import org.koin.core.component.KoinComponent
import org.koin.core.component.KoinScopeComponent
import org.koin.core.parameter.ParametersHolder
import org.koin.core.qualifier.Qualifier

internal class BCWrapperSpecialInjectProvider(
    private val component: KoinComponent,
    private val qualifier: Qualifier?,
    private val function: (() -> ParametersHolder)?,
) : () -> BridgeEventHandler {
    override fun invoke(): BridgeEventHandler = if (component is KoinScopeComponent) {
        component.scope.get(parameters = function, qualifier = qualifier)
    } else KoinProvider.koinFor(component).get(parameters = function, qualifier = qualifier)
}
