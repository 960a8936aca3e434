/*
 * Calls BridgeEvent.valueOf with event numbers and raw strings: 5 keeps the string as given, 49
 * yields a shared object, 23 parses a boolean and 8 parses JSON into a sheet request with its
 * content type enum and title. Unparsable JSON yields an UnknownEvent that keeps the raw string.
 */
package at.privatra.sdk.bluecodesdk.rust

import at.privatra.sdk.bluecodesdk.rust.models.BottomSheetContentType
import org.junit.Assert.assertEquals
import org.junit.Assert.assertSame
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

/** BridgeEvent.valueOf decodes each payload kind, and a malformed JSON payload becomes UnknownEvent. */
@RunWith(RobolectricTestRunner::class)
class BridgeEventTest {

    @Test
    fun decodesEachPayloadKind() {
        assertEquals("1234", (BridgeEvent.valueOf(5, "1234") as BridgeEvent.EnterPin).payload)
        // assertSame: PinViewDidMount is a single instance, and the empty payload is not needed to
        // build it.
        assertSame(BridgeEvent.PinViewDidMount, BridgeEvent.valueOf(49, ""))
        assertEquals(true, (BridgeEvent.valueOf(23, "true") as BridgeEvent.ShouldEnableSound).payload)
        val sheet = BridgeEvent.valueOf(8, """{"contentType":"settings","title":"T"}""") as BridgeEvent.OpenBottomSheet
        // The content type string settings is mapped to the enum value SETTINGS.
        assertEquals(BottomSheetContentType.SETTINGS, sheet.payload.contentType)
        assertEquals("T", sheet.payload.title)
    }

    @Test
    fun malformedJsonBecomesUnknownEvent() {
        val event = BridgeEvent.valueOf(8, "{not json")
        assertTrue(event is BridgeEvent.UnknownEvent)
        // The raw text is kept unchanged in the UnknownEvent.
        assertEquals("{not json", (event as BridgeEvent.UnknownEvent).payload)
    }
}
