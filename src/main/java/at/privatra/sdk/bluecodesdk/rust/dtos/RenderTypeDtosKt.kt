/*
 * Maps the public render model enums onto their DTO counterparts by matching constant names.
 */
@file:JvmName("RenderTypeDtosKt")

package at.privatra.sdk.bluecodesdk.rust.dtos

import at.privatra.sdk.bluecodesdk.public_.models.BCUiRenderLayoutType
import at.privatra.sdk.bluecodesdk.public_.models.BCUiRenderType
import at.privatra.sdk.bluecodesdk.public_.models.BCUiRendererCustomContentType

/**
 * valueOf(name) needs the DTO enum to declare a constant with the identical name, or it throws
 * IllegalArgumentException, so renaming a constant on either side breaks the mapping.
 */
internal fun BCUiRenderType.toDto() = RenderTypesDto.valueOf(name)

internal fun BCUiRenderLayoutType.toDto() = RenderLayoutTypesDto.valueOf(name)

internal fun BCUiRendererCustomContentType.toDto() = RendererCustomContentTypesDto.valueOf(name)
