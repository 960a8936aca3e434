/*
 * Keeps the renderer choice and custom content, and forwards each change as JSON to the native JS
 * bridge. Each setter first stores its arguments. It then launches a coroutine on the given scope
 * that builds a DTO, serializes it and calls NativeJsBridge, so the setter returns before that
 * send runs. The replay methods call the setters again with the stored values. They do nothing
 * until the matching setter has been called once.
 */
package at.privatra.sdk.bluecodesdk.business.renderer

import at.privatra.sdk.bluecodesdk.injection.DependencyProvider
import at.privatra.sdk.bluecodesdk.injection.KoinComponent
import at.privatra.sdk.bluecodesdk.public_.models.BCUiRenderLayoutType
import at.privatra.sdk.bluecodesdk.public_.models.BCUiRenderType
import at.privatra.sdk.bluecodesdk.public_.models.BCUiRendererCustomContentType
import at.privatra.sdk.bluecodesdk.rust.NativeJsBridge
import at.privatra.sdk.bluecodesdk.rust.dtos.RendererCustomContentDto
import at.privatra.sdk.bluecodesdk.rust.dtos.RendererDto
import at.privatra.sdk.bluecodesdk.rust.dtos.toDto
import at.privatra.sdk.bluecodesdk.rust.extenstions.toJson

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch

import timber.log.Timber

internal class RendererRepositoryImpl(
    mainCoroutineScope: CoroutineScope,
) : RendererRepository, KoinComponent {

    private val scope = mainCoroutineScope
    override var isClassicTabEnabled = true
    override var isSuggestionTabEnabled = true

    /**
     * Starts empty but is only read together with lastCustomContentType, which stays null until
     * setRendererCustomContent runs, so the replay never sends this initial empty value.
     */
    private var lastCustomContent: String = ""
    private var lastRenderType: BCUiRenderType? = null
    private var lastRenderLayoutType: BCUiRenderLayoutType? = null
    private var lastCustomContentType: BCUiRendererCustomContentType? = null

    override fun setLastUsedRenderType() {
        lastRenderType?.let {
            setRenderType(it, lastRenderLayoutType)
        }
    }

    override fun setLastUsedRendererCustomContent() {
        lastCustomContentType?.let {
            setRendererCustomContent(it, lastCustomContent)
        }
    }

    override fun setRenderType(type: BCUiRenderType, layoutType: BCUiRenderLayoutType?) {
        // Stored before launching, so a later replay resends these values even if this send fails.
        lastRenderType = type
        lastRenderLayoutType = layoutType
        scope.launch {
            try {
                NativeJsBridge.setPrivatraRenderer(
                    bridge = DependencyProvider.bridgeEventHandler.mainBridge.bridge,
                    data = RendererDto(type.toDto(), layoutType?.toDto()).toJson(),
                )
            } catch (e: Exception) {
                // Failures are only logged: the caller is not told, and the stored values stay in
                // place.
                Timber.e(e, "Failed to send privatra renderer to NativeJsBridge.")
            }
        }
    }

    override fun setRendererCustomContent(
        contentType: BCUiRendererCustomContentType,
        content: String
    ) {
        lastCustomContentType = contentType
        lastCustomContent = content
        scope.launch {
            try {
                NativeJsBridge.setPrivatraRendererCustomContent(
                    bridge = DependencyProvider.bridgeEventHandler.mainBridge.bridge,
                    data = RendererCustomContentDto(
                        contentType.toDto(),
                        content
                    ).toJson(),
                )
            } catch (e: Exception) {
                Timber.e(
                    e,
                    "Failed to send privatra renderer custom content to NativeJsBridge."
                )
            }
        }

    }
}
