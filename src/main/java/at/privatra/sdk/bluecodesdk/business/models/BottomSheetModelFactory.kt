/*
 * Builds each kind of BottomSheetModel from one shared set of title, background color and opened,
 * popped and dismissed callbacks, so every model from one factory reports to the same handlers.
 * Each create method adds only the data its kind needs and returns a new model instance, and
 * nothing is cached. The NFC, onboarding and settings builders also take a will-dismiss callback,
 * while the other builders leave it at the base default of null.
 */
package at.privatra.sdk.bluecodesdk.business.models

/**
 * The three lifecycle callbacks are private and reach callers only through the models built, while
 * title and backgroundColor stay readable.
 */
internal class BottomSheetModelFactory(
    val title: String?,
    private val onBottomSheetOpened: () -> Unit,
    private val onBottomSheetPopped: () -> Unit,
    private val onBottomSheetDismissed: () -> Unit,
    val backgroundColor: Int?,
) {

    /**
     * Headers and userAgent are stored on the model unchanged and reach the web view fragment when
     * createFragment runs.
     */
    fun createAlipayModel(
        url: String,
        params: String?,
        headers: Map<String, String>?,
        userAgent: String?,
    ): BottomSheetAlipayModel {
        return BottomSheetAlipayModel(
            title = title,
            url = url,
            onBottomSheetOpened = onBottomSheetOpened,
            onBottomSheetPopped = onBottomSheetPopped,
            onBottomSheetDismissed = onBottomSheetDismissed,
            backgroundColor = backgroundColor,
            params = params,
            headers = headers,
            userAgent = userAgent,
        )
    }

    /**
     * The scan callback is given per call, so two camera models from one factory can report scans
     * to different handlers.
     */
    fun createCameraModel(codeScannedCallback: (codeString: String) -> Unit): BottomSheetCameraModel {
        return BottomSheetCameraModel(
            title = title,
            codeScannedCallback = codeScannedCallback,
            onBottomSheetOpened = onBottomSheetOpened,
            onBottomSheetPopped = onBottomSheetPopped,
            onBottomSheetDismissed = onBottomSheetDismissed,
            backgroundColor = backgroundColor,
        )
    }

    /**
     * Needs no extra input, so the model gets only the shared values.
     */
    fun createCustomModel(): BottomSheetCustomModel {
        return BottomSheetCustomModel(
            title = title,
            onBottomSheetOpened = onBottomSheetOpened,
            onBottomSheetPopped = onBottomSheetPopped,
            onBottomSheetDismissed = onBottomSheetDismissed,
            backgroundColor = backgroundColor,
        )
    }

    /**
     * customUrl is required and params may be null; both are later passed to the fragment's load
     * call.
     */
    fun createCustomUrlModel(
        customUrl: String,
        params: String?,
    ): BottomSheetCustomUrlModel {
        return BottomSheetCustomUrlModel(
            title = title,
            customUrl = customUrl,
            onBottomSheetOpened = onBottomSheetOpened,
            onBottomSheetPopped = onBottomSheetPopped,
            onBottomSheetDismissed = onBottomSheetDismissed,
            backgroundColor = backgroundColor,
            params = params,
        )
    }

    /**
     * A null onBottomSheetWillDismiss is stored as is, the same as the base default.
     */
    fun createNfcModel(
        params: String?,
        onBottomSheetWillDismiss: (() -> Unit)?,
    ): BottomSheetNfcModel {
        return BottomSheetNfcModel(
            title = title,
            params = params,
            onBottomSheetOpened = onBottomSheetOpened,
            onBottomSheetPopped = onBottomSheetPopped,
            onBottomSheetWillDismiss = onBottomSheetWillDismiss,
            onBottomSheetDismissed = onBottomSheetDismissed,
            backgroundColor = backgroundColor,
        )
    }

    /**
     * paramsList is a map, unlike the string params of the other builders, and it defaults to null.
     */
    fun createOnboardingModel(
        url: String,
        paramsList: Map<String, String>? = null,
        onBottomSheetWillDismiss: (() -> Unit)?,
    ): BottomSheetOnboardingModel {
        return BottomSheetOnboardingModel(
            title = title,
            url = url,
            onBottomSheetOpened = onBottomSheetOpened,
            onBottomSheetPopped = onBottomSheetPopped,
            onBottomSheetWillDismiss = onBottomSheetWillDismiss,
            onBottomSheetDismissed = onBottomSheetDismissed,
            backgroundColor = backgroundColor,
            paramsList = paramsList,
        )
    }

    /**
     * Takes the same inputs as createNfcModel but yields a BottomSheetSettingsModel.
     */
    fun createSettingsModel(
        params: String?,
        onBottomSheetWillDismiss: (() -> Unit)?,
    ): BottomSheetSettingsModel {
        return BottomSheetSettingsModel(
            title = title,
            params = params,
            onBottomSheetOpened = onBottomSheetOpened,
            onBottomSheetPopped = onBottomSheetPopped,
            onBottomSheetWillDismiss = onBottomSheetWillDismiss,
            onBottomSheetDismissed = onBottomSheetDismissed,
            backgroundColor = backgroundColor,
        )
    }
}
