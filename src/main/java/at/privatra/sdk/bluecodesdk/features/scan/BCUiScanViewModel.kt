/*
 * Holds the scan screen's state: whether camera permission is granted, reporting scanned codes,
 * and turning cancel presses into a UI action. Assigning permissionService reads the camera
 * permission into a state flow, whose collector, started in init, only logs when it is false.
 * Barcode results go through scanCallback, which drops a repeat of the last text, passes new text
 * to the registered callback and then emits onPause. Cancel presses emitted on cancelPressed are
 * collected for as long as viewModelScope lives and become an OnCloseBottomSheet action on the
 * repository.
 */
package at.privatra.sdk.bluecodesdk.features.scan

import android.Manifest

import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope

import at.privatra.sdk.bluecodesdk.business.settings.SettingsRepository
import at.privatra.sdk.bluecodesdk.business.uistate.UiAction
import at.privatra.sdk.bluecodesdk.business.uistate.UiStateRepository
import at.privatra.sdk.bluecodesdk.presentation.viewservices.permission.PermissionService

import com.google.zxing.ResultPoint
import com.journeyapps.barcodescanner.BarcodeCallback
import com.journeyapps.barcodescanner.BarcodeResult

import kotlinx.coroutines.flow.FlowCollector
import kotlinx.coroutines.flow.MutableSharedFlow
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.launch

import timber.log.Timber

internal class BCUiScanViewModel(uiStateRepository: UiStateRepository, private val settingsRepository: SettingsRepository) : ViewModel() {
    private val permissionsGrantedFlow = MutableStateFlow(false)

    /**
     * These shared flows have no replay or buffer, so an emission made while nothing collects is
     * lost.
     */
    val cancelPressed: MutableSharedFlow<Unit> = MutableSharedFlow()
    val onResume: MutableSharedFlow<Unit> = MutableSharedFlow()
    val onPause: MutableSharedFlow<Unit> = MutableSharedFlow()

    /**
     * Notified with the text of each newly scanned code.
     */
    private var codeScannedCallback: ((String) -> Unit)? = null

    val permissionsGranted: Boolean
        get() = permissionsGrantedFlow.value

    var permissionService: PermissionService? = null
        set(value) {
            field = value
            // A null service counts as not granted. The permission is read only when this is
            // assigned, so a later grant shows only after the service is set again.
            permissionsGrantedFlow.value = value?.isPermissionGranted(permission = Manifest.permission.CAMERA) ?: false
        }

    val scanCallback = object : BarcodeCallback {
        private var lastText: String? = null

        override fun barcodeResult(result: BarcodeResult?) {
            result?.text?.let {
                // lastText is never reset, so the same code held in view, or scanned again after
                // resume, is reported only once.
                if (it != lastText) {
                    lastText = it
                    Timber.d("Scanned qrcode $it")
                    codeScannedCallback?.invoke(it)

                    // emit suspends, so it is launched in viewModelScope instead of running inside
                    // the scanner callback.
                    viewModelScope.launch {
                        this@BCUiScanViewModel.onPause.emit(Unit)
                    }
                }
            }
        }

        override fun possibleResultPoints(resultPoints: MutableList<ResultPoint>?) {}
    }

    init {
        viewModelScope.launch {
            permissionsGrantedFlow.collect(PermissionGrantCollector)
        }
        viewModelScope.launch {
            cancelPressed.collect(CancelPressedCollector(uiStateRepository))
        }
    }

    fun setCodeScannedCallback(codeScannedCallback: (String) -> Unit) {
        this.codeScannedCallback = codeScannedCallback
    }

    private object PermissionGrantCollector : FlowCollector<Boolean> {
        override suspend fun emit(value: Boolean) {
            if (value.not()) {
                Timber.d("Permission denied")
            }
        }
    }

    private class CancelPressedCollector(private val repository: UiStateRepository) : FlowCollector<Unit> {
        override suspend fun emit(value: Unit) {
            Timber.d("Cancel pressed")
            repository.uiAction.emit(UiAction.OnCloseBottomSheet)
        }
    }
}
