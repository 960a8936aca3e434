/*
 * Runs a vending purchase against BCBluetoothManagerImpl and one BCVendingMachineImpl, with the
 * test acting as the machine through ShadowBluetoothGatt and answering the backend requests from a
 * MockWebServer. setUp points the manager at the server's /bluebuy/ URL, gives it its own GATT and
 * REST clients, and builds a service with a writable RX and a notifying TX characteristic; every
 * machine callback is logged as a string in events. startSession performs the key exchange as the
 * machine and keeps the derived sessionKey, which machineSends uses to encrypt frames and decrypt
 * uses to read what the app writes. The tests then check the machine state, the requests the
 * server recorded and the latest event after each step.
 */
package at.privatra.sdk.bluetooth;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattDescriptor;
import android.bluetooth.BluetoothGattService;
import android.content.Context;
import android.os.Looper;

import org.robolectric.RuntimeEnvironment;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowBluetoothGatt;

import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.UUID;
import java.util.concurrent.TimeUnit;

import javax.crypto.Cipher;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

import okhttp3.mockwebserver.MockResponse;
import okhttp3.mockwebserver.MockWebServer;
import okhttp3.mockwebserver.RecordedRequest;

/**
 * A purchase through BCBluetoothManagerImpl with an encrypted vending machine: the machine's side
 * is played over Robolectric's GATT shadow, the purchase backend by a MockWebServer on loopback.
 */
@RunWith(RobolectricTestRunner.class)
public class BCBluetoothManagerImplTest {

    private final Context context = RuntimeEnvironment.getApplication();
    private final MockWebServer backend = new MockWebServer();
    /**
     * Each callback adds its kind and error message, with null for no error, so order and error
     * text compare as plain strings.
     */
    private final List<String> events = new ArrayList<>();
    private BCBluetoothManagerImpl manager;
    private BCVendingMachineImpl machine;
    private BluetoothGatt gatt;
    private BluetoothGattService service;
    private BluetoothGattCharacteristic tx;
    /**
     * Set by startSession; machineSends and decrypt need it, so they may only run once a session
     * has started.
     */
    private byte[] sessionKey;

    @Before
    public void setUp() throws Exception {
        backend.start();
        String url = backend.url("/bluebuy/").toString();
        // init returns the interface; the cast exposes gattClient, restClient and vendingMachines,
        // which are set here so the test's clients and server URL are used.
        manager = (BCBluetoothManagerImpl) BCBluetoothManager.Instance.init(context, BCBluetoothManager.Environment.SANDBOX, url);
        manager.gattClient = new BCBluetoothGattClient(context, manager);
        manager.restClient = new BCRestBlueBuyClient(context, BCBluetoothManager.Environment.SANDBOX, url);
        // Robolectric's default adapter hands out a device for this address, and connect later
        // notifies the same address.
        BluetoothDevice device = BluetoothAdapter.getDefaultAdapter().getRemoteDevice("00:11:22:33:44:55");
        // One product with id p7; the selection request below must name it, and machine id m1
        // appears in its path.
        machine = new BCVendingMachineImpl(manager, device, "VM-1", "m1", "Machine", "Shop", null, true,
                Collections.singletonList(new BCVendingMachineProduct("p7", "Water", 1, 50, null)));
        // Cleared first so this machine is the only one the manager holds.
        manager.vendingMachines.clear();
        manager.vendingMachines.add(machine);
        machine.setConnectionCallback(new BCVendingMachine.BCVendingMachineConnectionCallback() {
            public void didConnect(BCVendingMachine vm, Exception e) { events.add("connect " + message(e)); }
            public void didDisconnect(BCVendingMachine vm, Exception e) { events.add("disconnect " + message(e)); }
            public void didDropProduct(BCVendingMachine vm, Exception e) { events.add("drop " + message(e)); }
        });
        machine.setProductCallback((vm, e) -> events.add("pay " + message(e)));
        // The service uses the client's own UUIDs, so discovery finds the RX and TX
        // characteristics the client looks for.
        service = new BluetoothGattService(BCBluetoothGattClient.SERVICE_UUID, BluetoothGattService.SERVICE_TYPE_PRIMARY);
        service.addCharacteristic(new BluetoothGattCharacteristic(BCBluetoothGattClient.RX_UUID,
                BluetoothGattCharacteristic.PROPERTY_WRITE, BluetoothGattCharacteristic.PERMISSION_WRITE));
        tx = new BluetoothGattCharacteristic(BCBluetoothGattClient.TX_UUID,
                BluetoothGattCharacteristic.PROPERTY_NOTIFY, BluetoothGattCharacteristic.PERMISSION_READ);
        service.addCharacteristic(tx);
    }

    @After
    public void tearDown() throws Exception {
        backend.shutdown();
    }

    @Test
    public void purchaseRunsFromKeyExchangeToDroppedProduct() throws Exception {
        startSession();
        assertEquals(Collections.singletonList("connect null"), events);
        assertEquals(BCVendingMachineState.SESSION_STARTED, machine.getState());

        // The selection answer's transaction_id tx1 becomes the machine's token.
        backend.enqueue(json("{\"status\":\"ok\",\"transaction_id\":\"tx1\",\"amount\":150,\"product_name\":\"Water\"}"));
        machine.didSelectProduct(machine.getProducts().get(0));
        RecordedRequest selection = backend.takeRequest(5, TimeUnit.SECONDS);
        assertEquals("/bluebuy/machines/m1/selection", selection.getPath());
        assertTrue(selection.getBody().readUtf8().contains("\"product_id\":\"p7\""));
        // awaitEvent polls with the main looper pumped until the product callback has logged.
        awaitEvent("pay null");
        assertEquals(BCVendingMachineState.APP_PRODUCT_SELECTED, machine.getState());
        assertEquals("tx1", machine.getToken());
        assertEquals("EUR", machine.getCurrency());

        byte[] vend = "VEND-tx1".getBytes(StandardCharsets.UTF_8);
        // The payment answer carries the vend bytes in Base64; the app must decode them and write
        // them to the machine.
        backend.enqueue(json("{\"status\":\"ok\",\"transaction_id\":\"tx1\",\"payload\":\""
                + android.util.Base64.encodeToString(vend, android.util.Base64.NO_WRAP) + "\"}"));
        // Passes the token from the selection and a checkout value; both must show in the request
        // body.
        machine.finalizePayment(machine.getToken(), "CHECKOUT");
        RecordedRequest payment = backend.takeRequest(5, TimeUnit.SECONDS);
        String body = payment.getBody().readUtf8();
        assertTrue(body, body.contains("\"selection\":\"app\"") && body.contains("\"checkout\":\"CHECKOUT\""));
        // the state turns before the vend payload is written to the machine
        for (int i = 0; i < 500 && (machine.getState() != BCVendingMachineState.PAYMENT_DONE
                || !java.util.Arrays.equals(vend, shadow().getLatestWrittenBytes())); i++) {
            // Polls up to 500 times 10 ms, about five seconds, until both the state and the
            // written bytes match.
            Thread.sleep(10);
        }
        assertEquals(BCVendingMachineState.PAYMENT_DONE, machine.getState());
        assertArrayEquals(vend, shadow().getLatestWrittenBytes());

        // the machine answers: 1.50 paid, order "42"
        machineSends(new byte[]{1, 50, 0, '4', '2'}, BCBluetoothPayloadUtil.MessageID.VEND_RESPONSE);
        // A drop with no error ends the purchase; the amount 150 and order 42 are read from the
        // machine's message.
        assertEquals("drop null", events.get(events.size() - 1));
        assertEquals(BCVendingMachineState.VENDING_COMPLETE, machine.getState());
        assertEquals(150, machine.getAmount());
        assertEquals("42", machine.getOrderNumber());
    }

    @Test
    public void machineErrorsAndMalformedAnswersEndTheSession() throws Exception {
        startSession();
        // A machine error message with byte 1 reports a drop with the text for error code 1.
        machineSends(new byte[]{1}, BCBluetoothPayloadUtil.MessageID.ERROR);
        assertEquals("drop " + context.getString(R.string.privatra_sdk_bluetooth_online_error_code_1),
                events.get(events.size() - 1));

        // an unknown message type fails the vending and disconnects
        machineSends(new byte[]{9, 9, 9}, BCBluetoothPayloadUtil.MessageID.BARCODE_TRANSFER);
        // The last two events must be the drop failure followed by the disconnect, in that order.
        List<String> last = events.subList(events.size() - 2, events.size());
        assertEquals(Arrays.asList("drop " + context.getString(R.string.privatra_sdk_bluetooth_error_payment_done_failure),
                "disconnect null"), last);
        // The GATT connection is closed and the machine is back in NOT_CONNECTED.
        assertTrue(shadow().isClosed());
        assertEquals(BCVendingMachineState.NOT_CONNECTED, machine.getState());

        // a key exchange answer too short to hold a key fails the connection
        machine.setState(BCVendingMachineState.CONNECTED);
        // A raw three-byte frame of STX, the crypto response id and a zero, built directly rather
        // than through buildMessage.
        shadow().getGattCallback().onCharacteristicChanged(gatt, tx,
                new byte[]{BCBluetoothPayloadUtil.STX, BCBluetoothPayloadUtil.MessageID.CRYPTO_RESPONSE.getMessageId(), 0});
        assertEquals("connect " + context.getString(R.string.privatra_sdk_bluetooth_error_connection_failed),
                events.get(events.size() - 1));
    }

    @Test
    public void keyExchangeWaitsUntilNotificationsAreEnabled() throws Exception {
        BluetoothGattDescriptor cccd = new BluetoothGattDescriptor(
                UUID.fromString("00002902-0000-1000-8000-00805f9b34fb"), BluetoothGattDescriptor.PERMISSION_WRITE);
        tx.addDescriptor(cccd);
        // Robolectric's GATT answers a descriptor write at once unless the descriptor's characteristic is
        // outside any service; moved there, the write waits for the machine's answer below
        new BluetoothGattCharacteristic(BCBluetoothGattClient.TX_UUID, 0, 0).addDescriptor(cccd);
        connect();
        // connect writes the enable value to the descriptor but sends no key exchange yet.
        assertArrayEquals(BluetoothGattDescriptor.ENABLE_NOTIFICATION_VALUE, cccd.getValue());
        assertNull("key exchange before notifications are on", shadow().getLatestWrittenBytes());

        // Reporting the descriptor write as successful releases the key exchange; byte 1 of the
        // written frame is its message id.
        shadow().getGattCallback().onDescriptorWrite(gatt, cccd, BluetoothGatt.GATT_SUCCESS);
        assertEquals(BCBluetoothPayloadUtil.MessageID.CRYPTO_REQUEST.getMessageId(), shadow().getLatestWrittenBytes()[1]);
    }

    /**
     * Connects, and answers the app's key exchange as the machine: its own Diffie-Hellman key, the
     * session key as SHA-256 of the secret; checks the barcode the app then sends encrypted.
     */
    private void startSession() throws Exception {
        connect();
        // The app's first write after connecting is its key exchange request.
        byte[] request = shadow().getLatestWrittenBytes();
        assertNotNull("no key exchange request", request);
        assertEquals(BCBluetoothPayloadUtil.MessageID.CRYPTO_REQUEST.getMessageId(), request[1]);
        // Drops the frame's first four and last three bytes and decodes the rest as the app's
        // public key.
        byte[] appKey = BCBluetoothPayloadUtil.decodePayload(Arrays.copyOfRange(request, 4, request.length - 3));
        // The machine side uses GROUP_5, so both sides must be in the same group for their secrets
        // to agree.
        BCBluetoothKeyExchange peer = new BCBluetoothKeyExchange(BCBluetoothKeyGroup.GROUP_5);
        sessionKey = MessageDigest.getInstance("SHA-256").digest(peer.computeSharedSecret(appKey));
        byte[] peerKey = peer.getPublicKey();
        byte[] answer = new byte[peerKey.length + 1];
        // A leading 1 byte, then the machine's public key.
        answer[0] = 1;
        System.arraycopy(peerKey, 0, answer, 1, peerKey.length);
        shadow().getGattCallback().onCharacteristicChanged(gatt, tx,
                BCBluetoothPayloadUtil.buildMessage(BCBluetoothPayloadUtil.MessageID.CRYPTO_RESPONSE, answer, true));

        // Once its key exchange is answered, the app sends the barcode given to connect, encrypted
        // with the session key.
        byte[] barcodeMessage = decrypt(shadow().getLatestWrittenBytes());
        assertEquals(BCBluetoothPayloadUtil.MessageID.BARCODE_TRANSFER.getMessageId(), barcodeMessage[1]);
        // 11 is the length of BARCODE-123, read from byte 3 of the decrypted message.
        assertEquals("BARCODE-123", new String(barcodeMessage, 3, 11, StandardCharsets.UTF_8));
    }

    /** Connects to the machine, which offers {@link #service}. */
    private void connect() throws Exception {
        // connect moves the machine to TRYING_TO_CONNECT at once, before any GATT callback has
        // run.
        machine.connect("BARCODE-123");
        assertEquals(BCVendingMachineState.TRYING_TO_CONNECT, machine.getState());
        // The client's gatt field is read by reflection because the test must drive the shadow of
        // that very BluetoothGatt.
        gatt = gattOf(manager.gattClient);
        // The service is added before the connection notice, so the discovery that follows the
        // connection finds it.
        shadow().addDiscoverableService(service);
        shadow().notifyConnection("00:11:22:33:44:55");
        // Pumps the main looper so the connection and discovery callbacks run before the caller
        // inspects the written bytes.
        shadowOf(Looper.getMainLooper()).idle();
    }

    private void machineSends(byte[] payload, BCBluetoothPayloadUtil.MessageID id) {
        // Frames the payload with the message id, encrypts it with the session key and delivers it
        // as a TX notification, then pumps the looper so the app's reaction has run on return.
        byte[] frame = BCBluetoothPayloadUtil.encrypt(BCBluetoothPayloadUtil.buildMessage(id, payload, false), sessionKey);
        shadow().getGattCallback().onCharacteristicChanged(gatt, tx, frame);
        shadowOf(Looper.getMainLooper()).idle();
    }

    private byte[] decrypt(byte[] frame) throws Exception {
        // Drops the frame's first and last byte and decodes the rest; its first 16 bytes are the
        // IV and the remainder is AES-CBC ciphertext without padding.
        byte[] ccm = BCBluetoothPayloadUtil.decodePayload(Arrays.copyOfRange(frame, 1, frame.length - 1));
        Cipher cipher = Cipher.getInstance("AES/CBC/NoPadding");
        cipher.init(Cipher.DECRYPT_MODE, new SecretKeySpec(sessionKey, "AES"),
                new IvParameterSpec(Arrays.copyOfRange(ccm, 0, 16)));
        return cipher.doFinal(Arrays.copyOfRange(ccm, 16, ccm.length));
    }

    private void awaitEvent(String event) throws InterruptedException {
        // Up to 500 rounds of 10 ms; if the event never comes, the assert below shows the events
        // logged so far.
        for (int i = 0; i < 500 && !events.contains(event); i++) {
            Thread.sleep(10);
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertTrue(events.toString(), events.contains(event));
    }

    private ShadowBluetoothGatt shadow() {
        return shadowOf(gatt);
    }

    private static BluetoothGatt gattOf(BCBluetoothGattClient client) throws Exception {
        java.lang.reflect.Field field = BCBluetoothGattClient.class.getDeclaredField("gatt");
        field.setAccessible(true);
        return (BluetoothGatt) field.get(client);
    }

    private static String message(Exception e) {
        // A missing error reads as null, so a clean step logs entries such as connect null.
        return e == null ? "null" : e.getMessage();
    }

    private static MockResponse json(String body) {
        // Every backend answer is served with a JSON content type.
        return new MockResponse().setHeader("Content-Type", "application/json").setBody(body);
    }
}
