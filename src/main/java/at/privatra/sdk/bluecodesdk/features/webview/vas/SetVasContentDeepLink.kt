/*
 * Passes a VAS content deep link to NativeJsBridge after parsing the JSON string into a DTO and
 * turning it back into JSON.
 */
package at.privatra.sdk.bluecodesdk.features.webview.vas

import at.privatra.sdk.bluecodesdk.rust.NativeJsBridge
import at.privatra.sdk.bluecodesdk.rust.dtos.RemotePushNotificationDto
import at.privatra.sdk.bluecodesdk.rust.extenstions.tryFromJsonToClass
import at.privatra.sdk.bluecodesdk.rust.extenstions.toJson

internal class SetVasContentDeepLink(
    private val json: String,
    private val model: VasWebViewViewModel
) {
    suspend fun execute() {
        // The JSON is parsed as a RemotePushNotificationDto; when that returns null, no deep link
        // is sent.
        json.tryFromJsonToClass(RemotePushNotificationDto::class.java)?.let {
            NativeJsBridge.setVasContentDeepLink(
                bridge = model.bridgeEventHandler.mainBridge.bridge,
                data = it.toJson()
            )
        }
    }
}
