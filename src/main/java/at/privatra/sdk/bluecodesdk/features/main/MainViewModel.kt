/*
 * Connects the main screen's view to the shared UI state for the VAS (the main web content area),
 * bottom sheets and navigation. In init, three coroutines in viewModelScope collect repository
 * flows. One turns UI actions into bottom sheet models and emits them on navRequest. The other two
 * react to VAS mount and unmount events by reloading or clearing vasUrl. The combined flows derive
 * visibility, margins and fullscreen flags for the view to collect. navRequest, vasUrl and
 * vasConnectionError keep no replay, so values emitted while nothing collects are lost.
 */
package at.privatra.sdk.bluecodesdk.features.main

import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import at.privatra.sdk.bluecodesdk.business.bottomsheet.BottomSheetRepository
import at.privatra.sdk.bluecodesdk.business.models.BottomSheetModelFactory
import at.privatra.sdk.bluecodesdk.business.models.WebPageTypeOnboarding
import at.privatra.sdk.bluecodesdk.business.models.WebPageTypeVas
import at.privatra.sdk.bluecodesdk.business.token.WebRepository
import at.privatra.sdk.bluecodesdk.business.uistate.UiAction
import at.privatra.sdk.bluecodesdk.business.uistate.UiStateRepository
import at.privatra.sdk.bluecodesdk.business.viewstate.ViewStateRepository
import at.privatra.sdk.bluecodesdk.presentation.viewservices.navigation.BottomSheetNavigationRequest
import at.privatra.sdk.bluecodesdk.presentation.viewservices.navigation.DismissBottomSheet
import at.privatra.sdk.bluecodesdk.presentation.viewservices.navigation.NavigationRequest
import at.privatra.sdk.bluecodesdk.rust.dtos.OpenOnboardingRequestDto
import at.privatra.sdk.bluecodesdk.rust.dtos.toParamsList
import at.privatra.sdk.bluecodesdk.rust.extenstions.toDevicePx
import at.privatra.sdk.bluecodesdk.rust.models.BottomSheetContentType
import at.privatra.sdk.bluecodesdk.rust.models.WebViewResourceType
import kotlinx.coroutines.CancellationException
import kotlinx.coroutines.flow.MutableSharedFlow
import kotlinx.coroutines.flow.combine
import kotlinx.coroutines.flow.filter
import kotlinx.coroutines.flow.map
import kotlinx.coroutines.launch
import timber.log.Timber

@Suppress("TooManyFunctions")
internal class MainViewModel(
    private val uiStateRepository: UiStateRepository,
    private val webRepository: WebRepository,
    private val bottomSheetRepository: BottomSheetRepository,
    private val viewStateRepository: ViewStateRepository,
) : ViewModel() {
    val resource = WebViewResourceType.MAIN

    val navRequest = MutableSharedFlow<NavigationRequest>()
    val vasUrl = MutableSharedFlow<String?>()
    val vasConnectionError = MutableSharedFlow<Unit>()

    /**
     * The VAS is shown only when the repository marks it visible and the footer is hidden. For
     * example, vas true and footer true gives false.
     */
    val vasVisible = combine(
        uiStateRepository.vasIsVisible,
        uiStateRepository.footerViewIsVisible,
    ) { vas, footer ->
        vas && !footer
    }

    /**
     * The visibility value is discarded and is only an input so that the margin is emitted again
     * whenever visibility changes. Header and card heights are summed before toDevicePx converts
     * them.
     */
    val vasTopMargin = combine(
        uiStateRepository.vasIsVisible,
        uiStateRepository.headerViewHeight,
        uiStateRepository.cardViewHeight,
    ) { _, header, card ->
        (header + card).toDevicePx
    }

    /**
     * Fullscreen is offered only when the repository enables it and the drag handler has a
     * positive height. A height of 0 disables it even if the flag is true.
     */
    val isVasFullscreenEnabled = combine(
        uiStateRepository.isVasFullscreenEnabled,
        uiStateRepository.vasDragHandlerHeight,
    ) { fullscreen, dragHandlerHeight ->
        fullscreen && dragHandlerHeight > 0
    }

    /**
     * A fullscreen request passes as true only if fullscreen is enabled at the moment the request
     * arrives. It reads the current value, so enabling fullscreen later does not re-emit an
     * earlier request.
     */
    val setVasFullscreen =
        uiStateRepository.setVasFullscreen.map { fullscreen ->
            (fullscreen && uiStateRepository.isVasFullscreenEnabled.value)
        }

    /**
     * Reports a drag handler height of 0 while fullscreen is disabled, so the view reserves no
     * space for the handle.
     */
    val vasDragHandlerHeight = combine(
        uiStateRepository.isVasFullscreenEnabled,
        uiStateRepository.vasDragHandlerHeight,
    ) { fullscreen, dragHandlerHeight ->
        if (!fullscreen) 0 else dragHandlerHeight
    }

    val headerVisible = uiStateRepository.headerViewIsVisible
    val footerVisible = uiStateRepository.footerViewIsVisible
    val footerTopMargin = uiStateRepository.cardViewHeight.map { it.toDevicePx }

    init {
        viewModelScope.launch {
            // Actions are handled one at a time inside collect. Because navRequest keeps no
            // buffer, its emit suspends until collectors take the value, which holds back the next
            // action.
            uiStateRepository.uiAction.collect { action ->
                onUiAction(action)
            }
        }

        // Clear the VAS url once the VAS is unmounted
        viewModelScope.launch {
            uiStateRepository.vasMounted.filter { it.not() }.collect { vasUrl.emit(null) }
        }

        // Reload the VAS url once the VAS is mounted
        viewModelScope.launch { uiStateRepository.vasMounted.filter { it }.collect { reloadVasUrl() } }
    }

    /**
     * Builds a factory from the action's callbacks and background color, then picks a model by
     * content type. Navigation is emitted only for a non-null model. Unmatched content types and
     * other actions are ignored.
     */
    private suspend fun onUiAction(action: UiAction) {
        when (action) {
            is UiAction.OnOpenBottomSheet -> {
                val factory = BottomSheetModelFactory(
                    action.title,
                    action.onBottomSheetOpened,
                    action.onBottomSheetPopped,
                    action.onBottomSheetDismissed,
                    action.backgroundColor,
                )
                val model = when (action.contentType) {
                    BottomSheetContentType.SETTINGS -> factory.createSettingsModel(
                        action.params,
                        action.onBottomSheetWillDismiss,
                    )

                    BottomSheetContentType.ONBOARDING -> {
                        try {
                            val params = OpenOnboardingRequestDto().fromJson(action.params).toParamsList()
                            val onboardingUrl = webRepository.getUrl(WebPageTypeOnboarding)
                            factory.createOnboardingModel(onboardingUrl, params, action.onBottomSheetWillDismiss)
                        } catch (e: CancellationException) {
                            throw e
                        } catch (e: Exception) {
                            Timber.e(e, "Failed to open onboarding bottom sheet.")
                            null
                        }
                    }

                    BottomSheetContentType.CUSTOM -> factory.createCustomModel()

                    BottomSheetContentType.CUSTOM_URL -> {
                        // A null or blank customUrl aborts the sheet with a logged error and no
                        // navigation.
                        if (action.customUrl.isNullOrBlank()) {
                            Timber.e("Invalid url passed for WebviewReceiveEventTypeOpenBottomSheet")
                            null
                        } else {
                            factory.createCustomUrlModel(action.customUrl, action.params)
                        }
                    }

                    BottomSheetContentType.NFC -> factory.createNfcModel(
                        action.params,
                        action.onBottomSheetWillDismiss,
                    )

                    BottomSheetContentType.ALIPAY_PLUS -> {
                        // Same guard as CUSTOM_URL. The Alipay+ model also needs the action's
                        // headers and user agent.
                        if (action.customUrl.isNullOrBlank()) {
                            Timber.e("Invalid url passed for WebviewReceiveEventTypeOpenBottomSheet")
                            null
                        } else {
                            factory.createAlipayModel(action.customUrl, action.params, action.headers, action.userAgent)
                        }
                    }
                    else -> null
                }

                if (model != null) {
                    navRequest.emit(BottomSheetNavigationRequest(model))
                }
            }
            UiAction.OnCloseBottomSheet -> {
                // The repository is told the sheet will dismiss before the dismiss request is
                // emitted.
                bottomSheetRepository.onWillDismiss()
                navRequest.emit(DismissBottomSheet)
            }
            is UiAction.OnOpenCameraBottomSheet -> {
                val factory = BottomSheetModelFactory(
                    action.title,
                    action.onBottomSheetOpened,
                    action.onBottomSheetPopped,
                    action.onBottomSheetDismissed,
                    action.backgroundColor,
                )
                // The camera model is never null, so this branch always emits navigation.
                navRequest.emit(BottomSheetNavigationRequest(factory.createCameraModel(action.codeScannedCallback)))
            }
            else -> {}
        }
    }

    private suspend fun reloadVasUrl() {
        // When the view is hidden, nothing is reloaded and vasUrl keeps its last emitted value.
        if (!viewStateRepository.isVisible.value) return

        Timber.d("Reload Url")
        try {
            val url = webRepository.getUrl(WebPageTypeVas)
            vasUrl.emit(url)
        } catch (e: Exception) {
            // A failed url lookup emits no url and signals vasConnectionError instead, so the view
            // can show the error.
            vasConnectionError.emit(Unit)
            Timber.e("Failed to reload VAS-Url.")
        }
    }

    /**
     * Stores the view's current fullscreen state in the repository.
     */
    fun isVasFullscreen(isFullscreen: Boolean) {
        uiStateRepository.isVasFullscreen.value = isFullscreen
    }

    override fun onCleared() {
        // Disposes the shared repository state when this ViewModel is destroyed, before the base
        // class cleanup.
        uiStateRepository.dispose()
        super.onCleared()
    }
}
