/*
 * Runs the Bluetooth side of a purchase as a state machine over the list of machines found by a
 * scan. GATT events arrive through the BCBluetoothGattListener methods; each looks up its machine
 * by device address, moves that machine's BCVendingMachineState, and reports outcomes through
 * BCBluetoothManagerCallbackInternal. A purchase goes connectTo, then startKeyExchange and
 * onPayloadReceived to open a session, then startPurchase or a selection made on the machine, then
 * finalizePayment, whose REST confirmation payload is written back to the machine. A single
 * timeout handler guards connecting and vending. Clients are created lazily, so initialize must
 * supply context and environment first.
 */
package at.privatra.sdk.bluetooth;

import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothGatt;
import android.content.Context;
import android.os.Handler;
import android.text.TextUtils;
import android.util.Base64;

import at.privatra.sdk.core.BCBackgroundTask;
import at.privatra.sdk.core.Logger;

import java.io.UnsupportedEncodingException;
import java.security.MessageDigest;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Locale;

import javax.crypto.Cipher;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

/**
 * The implementation of the {@link BCBluetoothManager} interface. It handles the Bluetooth LE
 * connection to the vending machines and the REST calls of a purchase.
 */
class BCBluetoothManagerImpl implements BCBluetoothManager, BCBluetoothGattListener {

    private final static String TAG = "BCBluetoothManager"; //$NON-NLS-1$

    /**
     * Restarted by finalizePayment once a payment is confirmed: 60 * 1000 gives the machine 60 000
     * ms before BCBluetoothTimeoutTask fires.
     */
    private final static int SESSION_TIMEOUT_MS = 60 * 1000;
    /**
     * Delay for the BCBluetoothTimeoutTask posted by connectTo: 20 * 1000 = 20 000 ms unless a
     * disconnect or payload cancels it first.
     */
    private final static int TIMEOUT_VENDING_CONNECTION_MS = 20 * 1000;

    /**
     * Set by the first initialize call and never cleared here; Instance.get refuses to hand out
     * the manager while it is false.
     */
    private boolean initialized;

    /**
     * Assigned only on the first initialize call. It is used for resource strings and to build
     * both clients, so a null context makes hardwareSupportsBluetooth return false.
     */
    Context context;
    /**
     * Created lazily in ensureClients. connectTo, finalizePayment and the key exchange use it
     * without a null check, so ensureClients must have run, as startScanForVendingMachines does.
     */
    BCBluetoothGattClient gattClient;
    /**
     * Built with the environment and override current when ensureClients first runs. Later
     * initialize calls reconfigure this same instance rather than replacing it.
     */
    BCRestBlueBuyClient restClient;
    /**
     * Holds the machines of the current scan and is cleared at each scan start. Every lookup casts
     * the elements to BCVendingMachineImpl, so only that type may be stored here.
     */
    List<BCVendingMachine> vendingMachines = new ArrayList<BCVendingMachine>();
    /**
     * Public callback set through setCallback; it may be null, so every use checks it.
     */
    BCBluetoothManagerCallback callback;
    /**
     * Receives connection, payment and vending results. It is set through setInternalCallback and
     * checked for null before each call.
     */
    BCBluetoothManagerCallbackInternal internalCallback;

    /**
     * A handler to send delayed Runnables to.
     */
    private Handler timeoutHandler = new Handler();

    /**
     * A cached instance of the key exchange setup or NULL, if the key exchange has not yet started.
     */
    private BCBluetoothKeyExchange keyExchange;

    /**
     * The cached session key to exchange between app and vending machine.
     */
    private byte[] sessionKey;

    /**
     * The no-argument Handler constructor binds it to the looper of the thread that created the
     * singleton. Most failure reports from GATT events and background tasks are posted here.
     */
    Handler mainHandler = new Handler();

    /**
     * True from startScanForVendingMachines until a stop, abort or connectTo. It decides whether
     * the GATT scan still has to be switched off.
     */
    private boolean scanning;

    /**
     * Needed to construct the REST client with the correct endpoint.
     */
    private Environment environment;

    /**
     * Optional override of the REST endpoint.
     */
    private String restUrlOverride;

    /**
     * Checks if the current hardware supports Bluetooth.
     *
     * @return whether Bluetooth is available or not. If it's not there's no Bluetooth communication possible.
     */
    @Override
    public boolean hardwareSupportsBluetooth() {
        // Returns false before initialize has set a context, which makes
        // startScanForVendingMachines abort instead of scanning.
        return ((context != null) && context.getPackageManager().hasSystemFeature("android.hardware.bluetooth_le"));
    }

    /**
     * Sets the callback that receives found vending machines, scan results and missing
     * permission notifications.
     *
     * @param callback the callback to be called by the manager
     */
    @Override
    public void setCallback(BCBluetoothManagerCallback callback) {
        this.callback = callback;
    }

    /**
     * Starts to scan for vending machines nearby. Without Bluetooth LE hardware a failed
     * connection is reported to the internal callback instead.
     */
    @Override
    public void startScanForVendingMachines() {
        // Without Bluetooth LE the attempt ends at once in abortScan, which reports a failed
        // connection with no machine.
        if (!hardwareSupportsBluetooth()) {

            //if the hardware does not support Bluetooth
            abortScan();
            return;
        }
        // Creates the clients here at the latest, so the later connect and write calls have a GATT
        // client to use.
        ensureClients();
        // make sure that we are disconnected first, if not, disconnect. If we are not connected
        // nothing happens.
        disconnect();
        // The list is cleared before scanning resumes, so machines from an earlier scan can no
        // longer be matched by findMachine.
        scanning = true;
        vendingMachines.clear();
        gattClient.setScanEnabled(true);
    }

    /**
     * Stops a running scan; does nothing if no scan is running.
     */
    @Override
    public void stopScanForVendingMachines() {
        // Returning early keeps a repeated stop, or a stop with no running scan, from creating or
        // touching the GATT client.
        if (!scanning) {
            return;
        }
        scanning = false;
        ensureClients();
        gattClient.setScanEnabled(false);
    }

    /**
     * Returns the first listed machine whose state is anything but NOT_CONNECTED, error states
     * included. It returns null when every machine is idle or the list is empty. startPurchase and
     * finalizePayment use it to pick the machine in session.
     */
    final BCVendingMachineImpl getConnectedVendingMachine() {
        for (BCVendingMachine bcVendingMachine : vendingMachines) {
            BCVendingMachineImpl vm = (BCVendingMachineImpl) bcVendingMachine;
            if (vm.getState() != BCVendingMachineState.NOT_CONNECTED) {
                return vm;
            }
        }
        return null;
    }

    /**
     * Construction leaves the context, environment and clients unset; initialize and ensureClients
     * supply them.
     */
    protected BCBluetoothManagerImpl() {

    }

    /**
     * Each client is built only once. An existing REST client is kept even after the override
     * changes, because initialize reconfigures that client itself.
     */
    private void ensureClients() {
        if (gattClient == null) {
            gattClient = new BCBluetoothGattClient(context, this);
        }
        if (restClient == null) {
            restClient = new BCRestBlueBuyClient(context, environment, restUrlOverride);
        }
    }

    /**
     * Passing null removes every pending Runnable and message on the timeout handler, which drops
     * any scheduled BCBluetoothTimeoutTask.
     */
    final void cancelTimeout() {
        if (timeoutHandler != null) {
            timeoutHandler.removeCallbacksAndMessages(null);
        }
    }

    protected boolean isInitialized() {
        return initialized;
    }

    /**
     * Sets the <code>scanning</code> flag to false and reports a failed connection to the
     * internal callback.
     */
    public void abortScan() {
        // The failure is reported with a null machine, so the internal callback must accept null.
        // It is called directly rather than posted, and it reads context to build the message.
        scanning = false;
        if (internalCallback != null) {
            internalCallback.didConnectToVendingMachine(null, new BCBluetoothError(
                    context.getString(R.string.privatra_sdk_bluetooth_error_connection_failed)));
        }

    }

    protected void initialize(Context context, Environment environment,
                              String restUrlOverride) {
        // The context, environment and logger are fixed by the first call; later calls cannot
        // change them.
        if (!initialized) {
            initialized = true;
            this.context = context;
            this.environment = environment;
            Logger logger = new Logger();
            logger.setLogLevel(environment.getLogLevel());
            BCBluetoothLog.setLogger(logger);
        }

        // The override is replaced on every call, even with null, so a later init without an
        // override clears an earlier one.
        this.restUrlOverride = restUrlOverride;

        // A REST client that already exists is reconfigured now; otherwise ensureClients later
        // builds it from these fields.
        if (restClient != null) {
            restClient.configure(this.context, this.environment, restUrlOverride);
        }
    }

    @Override
    public void onConnectionLost(BluetoothGatt gatt) {
        // Connection-loss events for devices outside the current scan list are ignored.
        final BCVendingMachineImpl machine = findMachine(gatt.getDevice());
        if (machine == null) {
            return;
        }
        // States before any product selection report a failed connection. States after a selection
        // report a failed vending through didDropProduct. States not listed, such as
        // SESSION_STARTED or VENDING_COMPLETE, leave the machine untouched.
        switch (machine.getState()) {
            case TRYING_TO_CONNECT:
            case CONNECTED:
            case NOT_CONNECTED:
                // always make sure we are disconnected from any other vending machine
                machine.setState(BCVendingMachineState.NOT_CONNECTED_DUE_TO_ERROR);
                disconnect();
                // The callback is posted rather than called, so it runs on the main handler's
                // thread after the state change and the disconnect.
                mainHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        if (internalCallback != null) {
                            internalCallback.didConnectToVendingMachine(machine, new BCBluetoothError(
                                    context.getString(
                                            R.string.privatra_sdk_bluetooth_error_connection_failed)));
                        }
                    }
                });
                break;
            case PRODUCT_SELECTED:
            case PAYMENT_DONE:
            case APP_PRODUCT_SELECTED:
                // always make sure we are disconnected from this vending machine - payment has
                // failed
                machine.setState(BCVendingMachineState.NOT_CONNECTED_DUE_TO_ERROR);
                disconnect();
                mainHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        if (internalCallback != null) {
                            internalCallback.didDropProduct(new BCBluetoothError(
                                    context.getString(
                                            R.string.privatra_sdk_bluetooth_error_payment_done_failure)));
                        }
                    }
                });
                break;
        }
    }

    /**
     * Reports the failure for a known device without changing its state or disconnecting, unlike
     * onDeviceConnectError.
     */
    public void notifyConnectFailed(final BluetoothDevice device) {
        final BCVendingMachineImpl machine = findMachine(device);
        if (machine == null) {
            return;
        }
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                if (internalCallback != null) {
                    internalCallback.didConnectToVendingMachine(machine, new BCBluetoothError(
                            context.getString(
                                    R.string.privatra_sdk_bluetooth_error_connection_failed)));
                }
            }
        });
    }

    /**
     * Marks the machine as failed and disconnects, which also cancels the connection timeout,
     * before posting the failed-connection report.
     */
    public void onDeviceConnectError(BluetoothDevice device) {
        final BCVendingMachineImpl machine = findMachine(device);
        if (machine == null) {
            return;
        }
        machine.setState(BCVendingMachineState.NOT_CONNECTED_DUE_TO_ERROR);
        disconnect();
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                if (internalCallback != null) {
                    internalCallback.didConnectToVendingMachine(machine, new BCBluetoothError(
                            context.getString(
                                    R.string.privatra_sdk_bluetooth_error_connection_failed)));
                }
            }
        });

    }

    @Override
    public void onGattConnected(BluetoothGatt gatt) {
        BCVendingMachineImpl machine = findMachine(gatt.getDevice());
        // Every listed machine, this one included, is reset to NOT_CONNECTED before this one
        // becomes CONNECTED. getConnectedVendingMachine therefore finds this machine afterwards.
        if (machine != null) {
            // always set all other vending machines to not connected
            for (BCVendingMachine vm : vendingMachines) {
                BCVendingMachineImpl vmi = (BCVendingMachineImpl) vm;
                vmi.setState(BCVendingMachineState.NOT_CONNECTED);
            }
            machine.setState(BCVendingMachineState.CONNECTED);
        }
        // don't notify the UI for now - there is another handshake to perform
    }

    @Override
    public void onGattDisconnected(BluetoothGatt gatt) {
        // set the machine to disconnected, make sure to keep the error here as the states are checked
        final BCVendingMachineImpl machine = findMachine(gatt.getDevice());
        if (machine == null) {
            // unknown device
            return;
        }
        BCBluetoothLog
                .info(TAG, String.format("Disconnected from vending machine '%s'.", //$NON-NLS-1$
                        machine.getName()));
        // A completed vending is the normal end of a session, so it is reset to NOT_CONNECTED
        // silently. Every other state, error states included, triggers
        // didDisconnectFromVendingMachine.
        final boolean vendingComplete =
                (machine.getState() == BCVendingMachineState.VENDING_COMPLETE);
        machine.setState(BCVendingMachineState.NOT_CONNECTED);
        if (!vendingComplete) {
            // only notify if the vending has not been completed
            mainHandler.post(new Runnable() {
                @Override
                public void run() {
                    if (internalCallback != null) {
                        internalCallback.didDisconnectFromVendingMachine(machine, null);
                    }
                }
            });
        }
    }

    /**
     * Marks the vending machine as failed, disconnects and reports the failed connection.
     *
     * @param vendingMachine the vending machine to abort session with
     */
    private void abortConnection(BCVendingMachineImpl vendingMachine) {
        // Calls the internal callback directly rather than through mainHandler, so the report runs
        // on the thread that delivered the payload.
        vendingMachine.setState(BCVendingMachineState.NOT_CONNECTED_DUE_TO_ERROR);
        disconnect();
        if (internalCallback != null) {
            internalCallback.didConnectToVendingMachine(vendingMachine, new BCBluetoothError(
                    context.getString(R.string.privatra_sdk_bluetooth_error_connection_failed)));
        }
    }

    protected void setInternalCallback(BCBluetoothManagerCallbackInternal callback) {
        this.internalCallback = callback;
    }

    /**
     * Needs gattClient to exist, which ensureClients provides during a scan start. A running scan
     * is stopped before the connection attempt begins.
     */
    protected void connectTo(BCVendingMachineImpl vendingMachine) {
        BCBluetoothLog.info(TAG, String.format("Initiating connection attempt to '%s'.", //$NON-NLS-1$
                vendingMachine.getName()));
        boolean wasScanning = scanning;

        if (wasScanning) {
            stopScanForVendingMachines();
        }

        // The state is set before connecting, so GATT events for this device see
        // TRYING_TO_CONNECT.
        vendingMachine.setState(BCVendingMachineState.TRYING_TO_CONNECT);

        // Clearing any older timeout first leaves exactly one BCBluetoothTimeoutTask pending, due
        // in 20 000 ms.
        cancelTimeout();
        timeoutHandler.postDelayed(new BCBluetoothTimeoutTask(this), TIMEOUT_VENDING_CONNECTION_MS);
        gattClient.connect(vendingMachine.getDevice(), vendingMachine.connectionSettings);
    }

    /**
     * The timeout is cancelled before closing the link so that it cannot fire afterwards. With no
     * GATT client nothing else happens.
     */
    protected void disconnect() {
        cancelTimeout();
        if (gattClient != null) {
            gattClient.disconnect();
        }
    }

    /**
     * Runs selectProduct on the background executor for the machine returned by
     * getConnectedVendingMachine at call time. The response fields are stored on that machine.
     * Success calls requestPayment(null); any exception, including a status other than ok,
     * disconnects and posts requestPayment with a connection error.
     */
    protected void startPurchase(final BCVendingMachineProduct product) {
        final BCVendingMachineImpl machine = getConnectedVendingMachine();
        // the result is TRUE: BCBackgroundTask delivers no null result
        BCBackgroundTask<BCVendingMachineProduct, Void, Boolean> task =
                new BCBackgroundTask<BCVendingMachineProduct, Void, Boolean>() {
                    @Override
                    protected Boolean handleBackground(BCVendingMachineProduct[] o) throws Exception {
                        BCVendingMachineProduct product = o[0];
                        BCRestProductResponse response =
                                restClient.selectProduct(machine.getMachineId(), product.getUniqueId());
                        checkRestResponse(response);
                        machine.setState(BCVendingMachineState.APP_PRODUCT_SELECTED);
                        machine.setTransactionId(response.getTransactionId());
                        machine.setOrderNumber(response.getOrderNumber());
                        machine.setProductName(response.getProductName());
                        machine.setAmount(response.getAmount());
                        machine.setCurrency(response.getCurrency());
                        // An empty or null currency from the backend is replaced by the default
                        // currency resource.
                        if (TextUtils.isEmpty(machine.getCurrency())) {
                            machine.setCurrency(context
                                    .getString(R.string.privatra_sdk_bluetooth_currency_default));
                        }
                        // Amounts are kept in hundredths. When the response gives none, product
                        // amount 2 with decimal 50 gives 2 * 100 + 50 = 250.
                        if (machine.getAmount() <= 0) {
                            // if the machine doesn't know the payment amount, we
                            // take it from the product
                            int val = (product.getAmount() * 100) + product.getAmountDecimal();
                            machine.setAmount(val);
                        }
                        return Boolean.TRUE;
                    }

                    protected void handleError(Exception e) {
                        BCBluetoothLog.error(TAG, "Start purchase products failed."); //$NON-NLS-1$
                        machine.setState(BCVendingMachineState.NOT_CONNECTED_DUE_TO_ERROR);
                        disconnect();
                        mainHandler.post(new Runnable() {
                            @Override
                            public void run() {
                                if (internalCallback != null) {
                                    internalCallback.requestPayment(new BCBluetoothError(
                                            context.getString(
                                                    R.string.privatra_sdk_bluetooth_error_connection_failed)));
                                }
                            }
                        });
                    }

                    protected void handleResult(Boolean o) {
                        if (internalCallback != null) {
                            internalCallback.requestPayment(null);
                        }
                    }
                };
        // The product is passed as the task's single argument and read back as o[0] on the worker
        // thread.
        task.executeOnExecutor(BCBackgroundTask.Companion.getTHREAD_POOL_EXECUTOR(), product);

    }

    /**
     * Confirms the payment for the session machine. PRODUCT_SELECTED, reached when the selection
     * came from the machine, uses confirmMachinePayment; any other state, such as
     * APP_PRODUCT_SELECTED from startPurchase, uses confirmAppPayment.
     */
    protected void finalizePayment(final String transactionId, final String checkout) {
        final BCVendingMachineImpl machine = getConnectedVendingMachine();
        BCBackgroundTask<Void, Void, Void> task = new BCBackgroundTask<Void, Void, Void>() {
            @Override
            protected Void handleBackground(Void[] o) throws Exception {
                BCRestPaymentResponse response;
                if (machine.getState() == BCVendingMachineState.PRODUCT_SELECTED) {
                    response = restClient
                            .confirmMachinePayment(machine.getMachineId(), transactionId, checkout);
                } else {
                    response = restClient
                            .confirmAppPayment(machine.getMachineId(), transactionId, checkout);
                }
                checkRestResponse(response);

                // give the vending machine some time
                scheduleTimeout(BCBluetoothManagerImpl.this, SESSION_TIMEOUT_MS);
                machine.setState(BCVendingMachineState.PAYMENT_DONE);
                machine.setTransactionId(response.getTransactionId());
                // The decoded payload is kept on the machine so that startKeyExchange can write it
                // again if the machine reconnects in CONNECTED state.
                machine.setPaymentPayload(Base64.decode(response.getPayload(), Base64.DEFAULT));

                // send payment to vending machine
                gattClient.write(Base64.decode(response.getPayload(), Base64.DEFAULT));
                return null;
            }

            // Any failure, including a REST status other than ok, disconnects and reports a failed
            // vending through didDropProduct.
            protected void handleError(Exception e) {
                BCBluetoothLog.error(TAG, "Could not finalize payment.");
                machine.setState(BCVendingMachineState.NOT_CONNECTED_DUE_TO_ERROR);
                disconnect();
                mainHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        if (internalCallback != null) {
                            internalCallback.didDropProduct(new BCBluetoothError(
                                    context.getString(
                                            R.string.privatra_sdk_bluetooth_error_payment_done_failure)));
                        }
                    }
                });
            }

            // Nothing happens here; the vending outcome arrives later as a payload from the
            // machine and is handled in onPayloadReceived.
            protected void handleResult(Void o) {

            }
        };
        task.executeOnExecutor(BCBackgroundTask.Companion.getTHREAD_POOL_EXECUTOR());
    }

    /**
     * Matches the exact device address string and returns the first hit. It returns null for a
     * device outside the current scan list, and every listener method ignores the event in that
     * case.
     */
    private BCVendingMachineImpl findMachine(BluetoothDevice device) {
        for (BCVendingMachine machine : vendingMachines) {
            BCVendingMachineImpl impl = (BCVendingMachineImpl) machine;
            if (impl.getDevice().getAddress().compareTo(device.getAddress()) == 0) {
                return impl;
            }
        }
        return null;
    }

    /**
     * A null response becomes code -1. Any status other than exactly "ok" throws with the
     * backend's code and message. Callers rely on this throw to reach their error paths.
     */
    private void checkRestResponse(BCRestResponse status) throws BCRestBlueBuyStatusRestException {
        if (status == null) {
            throw new BCRestBlueBuyStatusRestException(
                    -1,
                    "Received REST response was null."); //$NON-NLS-1$
        } else if (status.getStatus().compareTo("ok") != 0) {
            throw new BCRestBlueBuyStatusRestException(status.getCode(), status.getMessage());
        }
    }

    // restarts the timeout with the given delay
    static void scheduleTimeout(BCBluetoothManagerImpl self, long timeoutMs) {
        self.cancelTimeout();
        self.timeoutHandler.postDelayed(new BCBluetoothTimeoutTask(self), timeoutMs);
    }

    /**
     * Forwards to the public callback, not the internal one; with no callback set the notice is
     * dropped.
     */
    public void notifyPermissionMissing(String[] permissions) {
        if (callback != null) {
            callback.onBluetoothPermissionMissing(permissions);
        }
    }

    @Override
    public void startKeyExchange(BluetoothGatt gatt) {
        // Acts only on a listed machine in CONNECTED state. An encrypted machine gets a fresh
        // CRYPTO_REQUEST. An unencrypted machine that already holds a payment payload gets it
        // written again; otherwise nothing is sent.
        BCVendingMachineImpl machine = findMachine(gatt.getDevice());
        if (machine == null) {
            return;
        }

        if (machine.isEncrypted()
                && (machine.getState() == BCVendingMachineState.CONNECTED)) {

            // A new exchange replaces any earlier one, and the CRYPTO_RESPONSE branch of
            // onPayloadReceived uses this latest instance.
            keyExchange = new BCBluetoothKeyExchange(BCBluetoothKeyGroup.GROUP_5);

            byte[] publicKey = keyExchange.getPublicKey();
            // The payload is the marker byte 0x01 followed by the public key, so an n-byte key
            // gives n + 1 bytes.
            byte[] payload = new byte[1 + publicKey.length];
            payload[0] = (byte) 0x01;
            System.arraycopy(publicKey, 0, payload, 1, publicKey.length);
            byte[] firstMessage = BCBluetoothPayloadUtil
                    .buildMessage(BCBluetoothPayloadUtil.MessageID.CRYPTO_REQUEST, payload, true);
            gattClient.write(firstMessage);

        } else if ((machine.getState() == BCVendingMachineState.CONNECTED)
                && (machine.getPaymentPayload() != null)) {
            gattClient.write(machine.getPaymentPayload());
        }
    }

    @Override
    public void onPayloadReceived(BluetoothGatt gatt, byte[] payload) {
        // Encrypted machines first answer the key exchange; after that, every message is decrypted
        // with the session key and must be a VEND_RESPONSE or an ERROR. Unencrypted machines are
        // routed by state to the handshake task, the payment status task or the product payload
        // REST call.
        final BCVendingMachineImpl machine = findMachine(gatt.getDevice());
        if (machine == null) {
            return;
        }
        BCBluetoothLog
                .info(TAG, String.format(Locale.US, "Received payload from '%s': %s", //$NON-NLS-1$
                        machine.getName(), BCBluetoothPayloadUtil.toHexString(payload)));
        if (machine.isEncrypted()) {

            // Any payload from an encrypted machine drops the pending timeout. A new timeout
            // exists only if finalizePayment schedules one again.
            cancelTimeout();
            // Byte 1 carries the message id. Empty or one-byte payloads take the decryption
            // branch, yield no clear text and end in the unknown-message error.
            if (payload.length > 1
                    && payload[1] == BCBluetoothPayloadUtil.MessageID.CRYPTO_RESPONSE.getMessageId()) {
                // A response needs at least 7 bytes and a key exchange started by
                // startKeyExchange; otherwise the connection is aborted.
                if (payload.length < 7 || keyExchange == null) {
                    BCBluetoothLog.error(TAG, "Received malformed key exchange response."); //$NON-NLS-1$
                    abortConnection(machine);
                    return;
                }
                // The key data lies between 4 leading and 3 trailing bytes: a 40-byte response
                // yields 33 bytes copied from index 4.
                byte[] responsePayload = new byte[payload.length - 7];
                System.arraycopy(payload, 4, responsePayload, 0, payload.length - 7);
                byte[] peersPublicKey = BCBluetoothPayloadUtil.decodePayload(responsePayload);
                byte[] secret = keyExchange.computeSharedSecret(peersPublicKey);
                // A null secret, a failed hash or an unsupported barcode encoding each abort the
                // connection.
                if (secret != null) {
                    // the session key is the SHA-256 hash of the shared secret
                    byte[] digest;
                    try {
                        MessageDigest sha256 = MessageDigest.getInstance("SHA-256");
                        sha256.reset();
                        digest = sha256.digest(secret);
                    } catch (Exception e) {
                        BCBluetoothLog.error("BCBluetoothCryptoAESCipher", "Error while applying hash transformation."); //$NON-NLS-1$ //$NON-NLS-2$
                        digest = null;
                    }
                    sessionKey = digest;
                    // Once a session key exists, the barcode is sent as an encrypted
                    // BARCODE_TRANSFER and the state becomes SESSION_STARTED. This is where an
                    // encrypted connection attempt reports success.
                    if (sessionKey != null) {
                        try {
                            byte[] serialBytes = machine.getBarcode().getBytes("UTF-8");
                            byte[] serialMessage = BCBluetoothPayloadUtil
                                    .buildMessage(BCBluetoothPayloadUtil.MessageID.BARCODE_TRANSFER,
                                            serialBytes, false);
                            byte[] encryptedMessage = BCBluetoothPayloadUtil
                                    .encrypt(serialMessage, sessionKey);
                            gattClient.write(encryptedMessage);
                            machine.setState(BCVendingMachineState.SESSION_STARTED);
                            if (internalCallback != null) {
                                internalCallback.didConnectToVendingMachine(machine, null);
                            }
                        } catch (UnsupportedEncodingException e) {
                            BCBluetoothLog.error(TAG, "Failed to transfer barcode."); //$NON-NLS-1$
                            abortConnection(machine);
                        }
                    } else {
                        abortConnection(machine);
                    }
                } else {
                    abortConnection(machine);
                }
            } else {

                // any other payload is encrypted with the session key
                byte[] clearText = null;
                // The encrypted block lies between the first and the last byte: a 50-byte payload
                // gives 48 bytes from index 1.
                if (payload.length >= 2) {
                    byte[] encryptedPayload = new byte[payload.length - 2];
                    System.arraycopy(payload, 1, encryptedPayload, 0, payload.length - 2);
                    byte[] ccmMessage = BCBluetoothPayloadUtil.decodePayload(encryptedPayload);

                    // Fewer than 16 decoded bytes cannot hold the IV, so the clear text stays
                    // null.
                    if (ccmMessage != null && ccmMessage.length >= 16) {
                        // the first 16 bytes are the IV, the rest is the cipher text
                        byte[] key = sessionKey;
                        byte[] iv = new byte[16];
                        System.arraycopy(ccmMessage, 0, iv, 0, iv.length);
                        byte[] cipherText = new
                                byte[ccmMessage.length - 16];
                        System.arraycopy(ccmMessage, 16, cipherText,
                                0, cipherText.length);
                        try {
                            // With NoPadding the cipher text length must be a multiple of 16;
                            // otherwise doFinal throws and the catch leaves the clear text null.
                            Cipher cipher = Cipher.getInstance("AES/CBC/NoPadding");
                            cipher.init(Cipher.DECRYPT_MODE, new SecretKeySpec(key, "AES/CBC/NoPadding"),
                                    new IvParameterSpec(iv));
                            clearText = cipher.doFinal(cipherText);
                        } catch (Exception e) {
                            BCBluetoothLog.error("BCBluetoothCryptoAESCipher", "Failed to decrypt data."); //$NON-NLS-1$ //$NON-NLS-2$
                            clearText = null;
                        }
                    }
                }

                if (clearText != null) {
                    //remove all trailing zeroes from the clear text
                    int l = clearText.length - 1;
                    while (l >= 0 && clearText[l] == 0) {
                        l--;
                    }
                    clearText = Arrays.copyOf(clearText, l + 1);
                }

                // A VEND_RESPONSE needs at least 9 bytes. The amount is byte 3 times 100 plus byte
                // 4, so bytes 2 and 50 give 250. The order number is taken from index 6 up to the
                // last 3 bytes: a 12-byte message gives indices 6 to 8, decoded with the platform
                // charset.
                if (clearText != null && clearText.length >= 9
                        && clearText[1] == BCBluetoothPayloadUtil.MessageID.VEND_RESPONSE.getMessageId()) {
                    // We received the payment confirmation
                    int amount = (clearText[3]) * 100 + clearText[4];
                    machine.setAmount(amount);
                    byte[] orderNumBytes = new byte[clearText.length - 9];
                    System.arraycopy(clearText, 6, orderNumBytes, 0,
                            clearText.length - 9);
                    String orderNum = new String(orderNumBytes);
                    machine.setOrderNumber(orderNum);
                    machine.setState(BCVendingMachineState.VENDING_COMPLETE);
                    if (internalCallback != null) {
                        internalCallback.didDropProduct(null);
                    }
                } else if (clearText != null && clearText.length >= 4
                        && clearText[1] == BCBluetoothPayloadUtil.MessageID.ERROR.getMessageId()) {
                    // Codes 0, 1, 3 and 4 map to their own messages. Every other code, 2 included,
                    // falls back to the generic payment failure text.
                    byte errorCode = clearText[3];
                    String errorMessage;

                    switch (errorCode) {
                        case 0:
                            errorMessage =
                                    context.getString(
                                            R.string.privatra_sdk_bluetooth_online_error_code_0);
                            break;
                        case 1:
                            errorMessage =
                                    context.getString(
                                            R.string.privatra_sdk_bluetooth_online_error_code_1);
                            break;
                        case 3:
                            errorMessage =
                                    context.getString(
                                            R.string.privatra_sdk_bluetooth_online_error_code_3);
                            break;
                        case 4:
                            errorMessage =
                                    context.getString(
                                            R.string.privatra_sdk_bluetooth_online_error_code_4);
                            break;
                        default:
                            errorMessage = context.getString(
                                    R.string.privatra_sdk_bluetooth_error_payment_done_failure);
                            break;
                    }

                    // An error reply still ends in VENDING_COMPLETE without a disconnect, so the
                    // later GATT disconnect is not reported through
                    // didDisconnectFromVendingMachine.
                    machine.setState(BCVendingMachineState.VENDING_COMPLETE);
                    if (internalCallback != null) {
                        internalCallback.didDropProduct(new BCBluetoothError(errorMessage));
                    }
                } else {
                    // Unlike the two recognised replies, an undecryptable or unknown message marks
                    // the machine as failed and disconnects.
                    BCBluetoothLog.error(TAG, "Error receiving payment response. Unknown message type.");
                    machine.setState(BCVendingMachineState.NOT_CONNECTED_DUE_TO_ERROR);
                    disconnect();
                    if (internalCallback != null) {
                        internalCallback.didDropProduct(new BCBluetoothError(
                                context.getString(
                                        R.string.privatra_sdk_bluetooth_error_payment_done_failure)));
                    }
                }
            }
        } else {

            // States not listed, such as TRYING_TO_CONNECT or VENDING_COMPLETE, ignore the
            // payload.
            switch (machine.getState()) {
                case CONNECTED:
                    // The first payload after connecting goes to BCBluetoothHandshakeTask on the
                    // background executor.
                    new BCBluetoothHandshakeTask(this, payload, machine)
                            .executeOnExecutor(BCBackgroundTask.Companion.getTHREAD_POOL_EXECUTOR());
                    break;
                case PRODUCT_SELECTED:
                case PAYMENT_DONE:
                    new BCBluetoothPaymentStatusTask(this, machine, payload)
                            .executeOnExecutor(BCBackgroundTask.Companion.getTHREAD_POOL_EXECUTOR());
                    break;
                case APP_PRODUCT_SELECTION:
                case APP_PRODUCT_SELECTED:
                case SESSION_STARTED:
                    // APP_PRODUCT_SELECTION means the product was chosen on the machine itself, so
                    // the state moves to SESSION_STARTED before the REST call.
                    if (machine.getState() == BCVendingMachineState.APP_PRODUCT_SELECTION) {
                        // user manually selected a product on the vending machine
                        // move the state of the vending machine to the session established state
                        BCBluetoothLog.info(TAG, "User manually selected a product.");
                        machine.setState(BCVendingMachineState.SESSION_STARTED);
                    }
                    // This REST call runs synchronously on the thread that delivered the payload,
                    // not on the executor. The raw payload is sent Base64-encoded.
                    try {
                        // receive the product by sending the payload of the vending machine
                        BCRestProductResponse response = restClient
                                .sendProductPayload(machine.getMachineId(),
                                        Base64.encodeToString(payload, Base64.DEFAULT));
                        checkRestResponse(response);
                        // PRODUCT_SELECTED later makes finalizePayment use confirmMachinePayment.
                        // Success calls requestPayment(null) directly, while the error path posts
                        // through mainHandler.
                        machine.setState(BCVendingMachineState.PRODUCT_SELECTED);
                        machine.setTransactionId(response.getTransactionId());
                        machine.setOrderNumber(response.getOrderNumber());
                        machine.setProductName(response.getProductName());
                        machine.setAmount(response.getAmount());
                        machine.setCurrency(response.getCurrency());
                        if (TextUtils.isEmpty(machine.getCurrency())) {
                            machine.setCurrency(context
                                    .getString(R.string.privatra_sdk_bluetooth_currency_default));
                        }
                        if (internalCallback != null) {
                            internalCallback.requestPayment(null);
                        }
                    } catch (final Exception e) {
                        BCBluetoothLog.error(TAG,
                                "Could not initialize payment with vending machine."); //$NON-NLS-1$
                        machine.setState(BCVendingMachineState.NOT_CONNECTED_DUE_TO_ERROR);
                        disconnect();
                        mainHandler.post(new Runnable() {
                            @Override
                            public void run() {
                                if (internalCallback != null) {
                                    internalCallback.requestPayment(e);
                                }
                            }
                        });

                    }
                    break;
            }
        }
    }

    /**
     * Internal callbacks about connection, payment and vending results.
     */
    protected interface BCBluetoothManagerCallbackInternal {

        /**
         * Called when a connection attempt to a vending machine has finished.
         *
         * @param vendingMachine the vending machine we're trying to connect to
         * @param exception      the exception if the connection could not be established
         */
        void didConnectToVendingMachine(BCVendingMachineImpl vendingMachine, Exception exception);

        /**
         * Called when the connection to a vending machine was closed before the vending was
         * complete.
         *
         * @param vendingMachine the vending machine we disconnected from
         * @param exception      the exception if any, that directed the disconnect - might be null.
         */
        void didDisconnectFromVendingMachine(BCVendingMachineImpl vendingMachine, Exception exception);

        /**
         * Tells this app that a payment for the selected product is requested.
         *
         * @param exception the exception in case something unexpected happened - otherwise null
         */
        void requestPayment(Exception exception);

        /**
         * Called when the vending machine reported the result of the vending.
         *
         * @param exception the exception, in case any occurred while dropping the product
         */
        void didDropProduct(Exception exception);

    }

}
