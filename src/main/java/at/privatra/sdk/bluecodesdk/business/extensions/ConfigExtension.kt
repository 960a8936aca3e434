/*
 * Pairs a config value with an action; setAndExecute stores, then executes.
 */
package at.privatra.sdk.bluecodesdk.business.extensions

internal interface ConfigExtension<T> {
    var value: T
    fun execute()

    fun setAndExecute(value: T) {
        this.value = value
        execute()
    }
}
