package at.privatra.sdk.ui.features.provider

import at.privatra.sdk.bluecodesdk.business.models.BCUiBluetoothPermissionError
import at.privatra.sdk.bluecodesdk.business.models.BCUiError
import at.privatra.sdk.bluecodesdk.presentation.viewservices.message.MessageRequest
import at.privatra.sdk.bluecodesdk.presentation.viewservices.permission.PermissionRequest
import at.privatra.sdk.ui.presentation.viewservices.ViewRequestImpl
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment

/** The older UI's Bluetooth permission request, as the root screen's permission service answers it. */
@RunWith(RobolectricTestRunner::class)
class BCUiBluetoothProviderImplTest {

    @Test
    fun deniedPermissionIsReportedAsBluetoothPermissionError() {
        val permissions = ViewRequestImpl<PermissionRequest>()
        val asked = permissions.notifications.test()
        val errors = mutableListOf<BCUiError>()
        BCUiBluetoothProviderImpl(RuntimeEnvironment.getApplication(), permissions, ViewRequestImpl<MessageRequest>())
            .requestBluetoothPermission({}, { errors += it })

        asked.values().single().result(PermissionRequest.PermissionResult.DENIED)
        assertEquals(listOf(BCUiBluetoothPermissionError), errors)
    }
}
