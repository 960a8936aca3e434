/*
 * Maps the public PIN handling mode onto the two-valued DTO.
 */
package at.privatra.sdk.bluecodesdk.rust.dtos

import at.privatra.sdk.bluecodesdk.public_.models.BCUiPinHandlingMode

internal fun BCUiPinHandlingMode.toDto(): PinModesDto =
    when (this) {
        BCUiPinHandlingMode.DEFAULT -> PinModesDto.MANAGED_BY_SDK
        // Both app-side modes map to MANAGED_BY_APP, so the DTO does not keep which of them was
        // chosen.
        BCUiPinHandlingMode.PINCREATEDBYAPP,
        BCUiPinHandlingMode.PINVERIFIEDBYAPP,
        -> PinModesDto.MANAGED_BY_APP
    }
