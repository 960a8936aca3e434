/*
 * Runs the Bluetooth LE side of vending machine sessions for BCBluetoothManagerImpl, which holds
 * the found machines, the listeners and the REST client. setScanEnabled starts and stops scans.
 * Each advertising device with a name is looked up once through the backend, and a known machine
 * is added to manager.vendingMachines and reported. A connection runs in fixed order: connectGatt,
 * the connected state, service discovery, the descriptor write that turns on TX notifications,
 * then manager.startKeyExchange. After that, write sends bytes to RX and TX notifications go to
 * manager.onPayloadReceived. Only one GATT connection is held, because connect drops the previous
 * one first.
 */
package at.privatra.sdk.bluetooth;

import android.Manifest;
import android.annotation.SuppressLint;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCallback;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattDescriptor;
import android.bluetooth.BluetoothGattService;
import android.bluetooth.BluetoothManager;
import android.bluetooth.BluetoothProfile;
import android.bluetooth.le.BluetoothLeScanner;
import android.bluetooth.le.ScanCallback;
import android.bluetooth.le.ScanFilter;
import android.bluetooth.le.ScanResult;
import android.bluetooth.le.ScanSettings;
import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;
import android.os.ParcelUuid;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.UUID;

import at.privatra.sdk.core.BCBackgroundTask;

/**
 * Bluetooth LE for {@link BCBluetoothManagerImpl}: scans for vending machines (the vending service
 * UUID; the advertised name is the machine's SSID, its details come from the purchase backend),
 * holds the GATT connection, writes to the machine's RX characteristic and hands on what the TX
 * characteristic notifies.
 */
@SuppressLint("MissingPermission")
class BCBluetoothGattClient {

    private static final String TAG = "BCBluetoothGattClient"; //$NON-NLS-1$

    /**
     * Service and characteristic UUIDs that the scan filter and the connection check use; a device
     * lacking RX or TX fails in onServicesDiscovered.
     */
    static final UUID SERVICE_UUID = UUID.fromString("6e400001-b5a3-f393-e0a9-e50e24dcca9e"); //$NON-NLS-1$
    static final UUID RX_UUID = UUID.fromString("6e400002-b5a3-f393-e0a9-e50e24dcca9e"); //$NON-NLS-1$
    static final UUID TX_UUID = UUID.fromString("6e400003-b5a3-f393-e0a9-e50e24dcca9e"); //$NON-NLS-1$
    /**
     * Descriptor on TX that onServicesDiscovered writes ENABLE_NOTIFICATION_VALUE to;
     * onDescriptorWrite reacts only to writes on this UUID.
     */
    private static final UUID CCCD_UUID = UUID.fromString("00002902-0000-1000-8000-00805f9b34fb"); //$NON-NLS-1$

    /**
     * A scan ends by itself after 10 000 ms through scanTimeout unless it is stopped earlier.
     */
    private static final long SCAN_PERIOD_MS = 10 * 1000;

    private final Context context;
    private final BCBluetoothManagerImpl manager;
    /**
     * Bound to the main looper, so scanTimeout always runs on the main thread.
     */
    private final Handler handler = new Handler(Looper.getMainLooper());
    /**
     * Addresses already looked up in the current scan; cleared at each scan start, so a new scan
     * fetches machine details again.
     */
    private final List<String> seenAddresses = new ArrayList<>();
    /**
     * The current connection, or null. The GATT callbacks use the gatt they are given, not this
     * field.
     */
    private BluetoothGatt gatt;
    /**
     * True from a successful scan start until its stop; it keeps setScanEnabled(false) from
     * reporting the finish more than once per scan.
     */
    private boolean scanning;

    /**
     * Posted by setScanEnabled(true) and removed on stop, so it fires only for a scan still
     * running after SCAN_PERIOD_MS.
     */
    private final Runnable scanTimeout = new Runnable() {
        @Override
        public void run() {
            manager.stopScanForVendingMachines();
        }
    };

    private final ScanCallback scanCallback = new ScanCallback() {
        @Override
        public void onScanResult(int callbackType, ScanResult result) {
            // With no scan record the name is null, and onDeviceFound then ignores the device.
            onDeviceFound(result.getDevice(), result.getScanRecord() != null
                    ? result.getScanRecord().getDeviceName() : null);
        }

        @Override
        public void onScanFailed(int errorCode) {
            BCBluetoothLog.error(TAG, "Scan failed: " + errorCode); //$NON-NLS-1$
            // A failed scan is closed like a normal stop: the timeout is removed and the finish
            // callback reports the machines found so far with a null error.
            setScanEnabled(false);
        }
    };

    private final BluetoothGattCallback gattCallback = new BluetoothGattCallback() {
        @Override
        public void onConnectionStateChange(BluetoothGatt gatt, int status, int newState) {
            if (newState == BluetoothProfile.STATE_CONNECTED) {
                // The manager learns of the connection before service discovery is started.
                manager.onGattConnected(gatt);
                gatt.discoverServices();
            } else if (newState == BluetoothProfile.STATE_DISCONNECTED) {
                // A disconnect with GATT_SUCCESS counts as orderly; any other status is reported
                // as a lost connection.
                if (status == BluetoothGatt.GATT_SUCCESS) {
                    manager.onGattDisconnected(gatt);
                } else {
                    manager.onConnectionLost(gatt);
                }
                // Every disconnected client is closed here, so connect always creates a new one.
                gatt.close();
            }
        }

        @Override
        public void onServicesDiscovered(BluetoothGatt gatt, int status) {
            BluetoothGattCharacteristic tx = characteristic(gatt, TX_UUID);
            // Discovery must succeed and both TX and RX must exist in the vending service, or the
            // attempt is reported as a connect error.
            if (status != BluetoothGatt.GATT_SUCCESS || tx == null || characteristic(gatt, RX_UUID) == null) {
                manager.onDeviceConnectError(gatt.getDevice());
                return;
            }
            // This only enables notifications locally. The descriptor write below turns them on at
            // the machine; if TX has no such descriptor, the key exchange starts straight away.
            gatt.setCharacteristicNotification(tx, true);
            BluetoothGattDescriptor cccd = tx.getDescriptor(CCCD_UUID);
            if (cccd == null) {
                manager.startKeyExchange(gatt);
                return;
            }
            // From API 33 the value is passed with writeDescriptor; older versions store it on the
            // descriptor first and use the deprecated overload.
            if (Build.VERSION.SDK_INT >= 33) {
                gatt.writeDescriptor(cccd, BluetoothGattDescriptor.ENABLE_NOTIFICATION_VALUE);
            } else {
                cccd.setValue(BluetoothGattDescriptor.ENABLE_NOTIFICATION_VALUE);
                gatt.writeDescriptor(cccd);
            }
        }

        @Override
        public void onDescriptorWrite(BluetoothGatt gatt, BluetoothGattDescriptor descriptor, int status) {
            // Other descriptor writes are ignored, so only the notification setup can trigger
            // startKeyExchange.
            if (!CCCD_UUID.equals(descriptor.getUuid())) {
                return;
            }
            if (status != BluetoothGatt.GATT_SUCCESS) {
                manager.onDeviceConnectError(gatt.getDevice());
                return;
            }
            manager.startKeyExchange(gatt);
        }

        @Override
        public void onCharacteristicChanged(BluetoothGatt gatt, BluetoothGattCharacteristic characteristic,
                                            byte[] value) {
            // API 33+ overload, which receives the value directly; only TX notifications are
            // handed on.
            if (TX_UUID.equals(characteristic.getUuid())) {
                manager.onPayloadReceived(gatt, value);
            }
        }

        @Override
        @SuppressWarnings("deprecation")
        public void onCharacteristicChanged(BluetoothGatt gatt, BluetoothGattCharacteristic characteristic) {
            // The version check keeps this deprecated overload from delivering on API 33 and
            // later, where the overload above handles TX.
            if (Build.VERSION.SDK_INT < 33 && TX_UUID.equals(characteristic.getUuid())) {
                manager.onPayloadReceived(gatt, characteristic.getValue());
            }
        }
    };

    BCBluetoothGattClient(Context context, BCBluetoothManagerImpl manager) {
        this.context = context;
        this.manager = manager;
    }

    void setScanEnabled(boolean enabled) {
        BluetoothLeScanner scanner = scanner();
        // Starting checks permissions first, then the adapter: missing permissions are reported
        // and the scan is stopped, and a missing or disabled adapter aborts it.
        if (enabled) {
            String[] missing = missingPermissions();
            if (missing.length > 0) {
                manager.notifyPermissionMissing(missing);
                manager.stopScanForVendingMachines();
                return;
            }
            if (scanner == null) {
                manager.abortScan();
                return;
            }
            // A new start forgets the previous scan's addresses; this method does not clear
            // manager.vendingMachines.
            seenAddresses.clear();
            scanning = true;
            // Only devices advertising the vending service UUID are reported. Low-latency mode
            // scans most often and uses the most power.
            ScanFilter filter = new ScanFilter.Builder().setServiceUuid(new ParcelUuid(SERVICE_UUID)).build();
            ScanSettings settings = new ScanSettings.Builder().setScanMode(ScanSettings.SCAN_MODE_LOW_LATENCY).build();
            scanner.startScan(Collections.singletonList(filter), settings, scanCallback);
            // Arms the SCAN_PERIOD_MS timeout for this scan.
            handler.postDelayed(scanTimeout, SCAN_PERIOD_MS);
        } else if (scanning) {
            // Stopping does nothing unless a scan is running, so repeated stops report the finish
            // only once.
            scanning = false;
            handler.removeCallbacks(scanTimeout);
            // The adapter may have been switched off in the meantime; the finish callback is sent
            // even then.
            if (scanner != null) {
                scanner.stopScan(scanCallback);
            }
            if (manager.callback != null) {
                // The listener gets a copy of the found machines and a null error.
                manager.callback.didFinishScanForVendingMachines(
                        new ArrayList<BCVendingMachine>(manager.vendingMachines), null);
            }
        }
    }

    void connect(BluetoothDevice device, int transport) {
        // Drops any previous connection first, so at most one is held.
        disconnect();
        // With autoConnect false the connection is made directly; the transport is passed through
        // unchanged.
        gatt = device.connectGatt(context, false, gattCallback, transport);
        if (gatt == null) {
            // A null client means the attempt could not start, and this is reported at once.
            manager.notifyConnectFailed(device);
        }
    }

    /**
     * Asks the link to go down and forgets the client; close follows in onConnectionStateChange
     * when the disconnected state arrives.
     */
    void disconnect() {
        if (gatt != null) {
            gatt.disconnect();
            gatt = null;
        }
    }

    void write(byte[] payload) {
        // The field is read once, so the check and the write use the same connection even if
        // disconnect runs in between.
        BluetoothGatt current = gatt;
        BluetoothGattCharacteristic rx = current != null ? characteristic(current, RX_UUID) : null;
        // Without a connection or an RX characteristic the payload is dropped and only logged; the
        // caller is not told.
        if (rx == null) {
            BCBluetoothLog.error(TAG, "No connection to write to."); //$NON-NLS-1$
            return;
        }
        // From API 33 the value and write type are passed directly; WRITE_TYPE_DEFAULT asks for a
        // write with response. Older versions store the value on the characteristic first.
        if (Build.VERSION.SDK_INT >= 33) {
            current.writeCharacteristic(rx, payload, BluetoothGattCharacteristic.WRITE_TYPE_DEFAULT);
        } else {
            rx.setValue(payload);
            current.writeCharacteristic(rx);
        }
    }

    /**
     * A machine's details are fetched once per scan; a machine the backend doesn't know is skipped.
     */
    private void onDeviceFound(final BluetoothDevice device, final String ssid) {
        // Devices without an advertised name are ignored. The address is recorded before the
        // lookup, so a device advertising three times in one scan causes one getMachine call, and
        // a failed lookup is not retried in that scan.
        if (ssid == null || seenAddresses.contains(device.getAddress())) {
            return;
        }
        seenAddresses.add(device.getAddress());
        new BCBackgroundTask<Void, Void, BCVendingMachineImpl>() {
            @Override
            protected BCVendingMachineImpl handleBackground(Void... params) throws Exception {
                JSONObject json = manager.restClient.getMachine(ssid);
                // Any status other than ok is thrown as BCRestBlueBuyStatusRestException with the
                // backend's code, or -1 when it has none.
                if (!"ok".equals(json.optString("status"))) { //$NON-NLS-1$ //$NON-NLS-2$
                    throw new BCRestBlueBuyStatusRestException(json.optInt("code", -1), json.optString("message")); //$NON-NLS-1$ //$NON-NLS-2$
                }
                List<BCVendingMachineProduct> products = new ArrayList<>();
                JSONArray items = json.optJSONArray("products"); //$NON-NLS-1$
                // A missing products array gives an empty list; an item without id makes getString
                // throw, which fails the whole machine.
                for (int i = 0; items != null && i < items.length(); i++) {
                    JSONObject item = items.getJSONObject(i);
                    products.add(new BCVendingMachineProduct(item.getString("id"), item.optString("name"), //$NON-NLS-1$ //$NON-NLS-2$
                            item.optInt("amount"), item.optInt("amount_decimal"), item.optString("image_url", null))); //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
                }
                // machine_id is required. name falls back to the advertised name, merchant to an
                // empty string, currency to null and encrypted to true.
                return new BCVendingMachineImpl(manager, device, ssid, json.getString("machine_id"), //$NON-NLS-1$
                        json.optString("name", ssid), json.optString("merchant", ""), //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
                        json.optString("currency", null), json.optBoolean("encrypted", true), products); //$NON-NLS-1$ //$NON-NLS-2$
            }

            @Override
            protected void handleError(Exception error) {
                // Only logged: the address stays in seenAddresses, so the device is skipped until
                // the next scan.
                BCBluetoothLog.error(TAG, "Unknown vending machine " + ssid); //$NON-NLS-1$
            }

            @Override
            protected void handleResult(BCVendingMachineImpl machine) {
                // The machine is added before the listener is called, so the listener already
                // finds it in manager.vendingMachines.
                manager.vendingMachines.add(machine);
                if (manager.callback != null) {
                    manager.callback.didFindVendingMachine(machine);
                }
            }
        }.executeOnExecutor(BCBackgroundTask.Companion.getTHREAD_POOL_EXECUTOR());
    }

    private String[] missingPermissions() {
        // API 31+ needs the scan and connect permissions, and older versions need fine location
        // for BLE scans. Only the missing ones are returned, so an empty array means all are
        // granted.
        String[] needed = Build.VERSION.SDK_INT >= 31
                ? new String[]{Manifest.permission.BLUETOOTH_SCAN, Manifest.permission.BLUETOOTH_CONNECT}
                : new String[]{Manifest.permission.ACCESS_FINE_LOCATION};
        List<String> missing = new ArrayList<>();
        for (String permission : needed) {
            if (context.checkSelfPermission(permission) != PackageManager.PERMISSION_GRANTED) {
                missing.add(permission);
            }
        }
        return missing.toArray(new String[0]);
    }

    /**
     * Returns null when the Bluetooth service or adapter is absent or Bluetooth is off;
     * setScanEnabled treats null as unable to scan.
     */
    private BluetoothLeScanner scanner() {
        BluetoothManager bluetoothManager = (BluetoothManager) context.getSystemService(Context.BLUETOOTH_SERVICE);
        BluetoothAdapter adapter = bluetoothManager != null ? bluetoothManager.getAdapter() : null;
        return adapter != null && adapter.isEnabled() ? adapter.getBluetoothLeScanner() : null;
    }

    /**
     * Looks only inside the vending service; returns null if that service was not discovered or
     * lacks the characteristic.
     */
    private static BluetoothGattCharacteristic characteristic(BluetoothGatt gatt, UUID uuid) {
        BluetoothGattService service = gatt.getService(SERVICE_UUID);
        return service != null ? service.getCharacteristic(uuid) : null;
    }
}
