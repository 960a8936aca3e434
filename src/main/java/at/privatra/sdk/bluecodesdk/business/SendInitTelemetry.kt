/*
 * Sends one telemetry event marking SDK initialization through the wrapper, taking the platform
 * and SDK version from the wrapper's host config; callers must invoke it from a coroutine.
 */
package at.privatra.sdk.bluecodesdk.business

import at.privatra.sdk.bluecodesdk.rust.dtos.TelemetryRequestDto

internal class SendInitTelemetry(private val sdkImpl: BCUiSdkImpl) {

    suspend operator fun invoke() {
        sdkImpl.wrapper.sendTelemetryRequest(
            TelemetryRequestDto(
                "didInitializePrivatra",
                null,
                "sdk",
                sdkImpl.wrapper.sdkHostConfig.platform,
                sdkImpl.wrapper.sdkHostConfig.sdkVersion
            )
        )
    }
}
