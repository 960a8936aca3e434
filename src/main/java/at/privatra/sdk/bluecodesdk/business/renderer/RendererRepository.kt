/*
 * Declares the renderer contract: two tab flags, setters that send a render type or custom
 * content, and methods that resend the last values given to those setters.
 */
package at.privatra.sdk.bluecodesdk.business.renderer

import at.privatra.sdk.bluecodesdk.public_.models.BCUiRenderLayoutType
import at.privatra.sdk.bluecodesdk.public_.models.BCUiRenderType
import at.privatra.sdk.bluecodesdk.public_.models.BCUiRendererCustomContentType

interface RendererRepository {
    var isClassicTabEnabled: Boolean
    var isSuggestionTabEnabled: Boolean

    fun setLastUsedRenderType()
    fun setLastUsedRendererCustomContent()

    fun setRenderType(type: BCUiRenderType, layoutType: BCUiRenderLayoutType?)
    fun setRendererCustomContent(contentType: BCUiRendererCustomContentType, content: String)
}
