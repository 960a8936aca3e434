/*
 * Holds one machine's data from discovery plus the purchase data gathered during the session, and
 * sits between the app and BCBluetoothManagerImpl. The app's calls go straight to the manager. The
 * manager reports back through the internal callback methods, which this class relays to the app's
 * connection or product callback. The manager and its tasks read and change state, transaction
 * data and the payment payload through the package-private accessors.
 */
package at.privatra.sdk.bluetooth;

import android.bluetooth.BluetoothDevice;

import java.util.ArrayList;
import java.util.List;

/**
 * A vending machine's session state; it hands its calls to the {@link BCBluetoothManagerImpl} and
 * the manager's reports to its callbacks.
 */
class BCVendingMachineImpl extends BCVendingMachine
        implements BCBluetoothManagerImpl.BCBluetoothManagerCallbackInternal {

    /**
     * Fixed for the machine's lifetime and set once by the constructor.
     */
    private final BCBluetoothManagerImpl manager;
    private final BluetoothDevice device;
    /**
     * Key of the machine in the backend's paths, e.g. machines/<machineId>/status.
     */
    private final String machineId;
    private final String name;
    private final String merchant;
    private final boolean encrypted;
    private final List<BCVendingMachineProduct> products;

    /**
     * The transport {@link BCBluetoothGattClient} connects with.
     */
    int connectionSettings = BluetoothDevice.TRANSPORT_LE;

    /**
     * Volatile, so a state set on one thread, as the timeout and status tasks do, is seen by the
     * next reader on another thread; the other session fields are plain.
     */
    private volatile BCVendingMachineState state = BCVendingMachineState.NOT_CONNECTED;
    /**
     * The session data below stays empty until the manager fills it through the setters during a
     * purchase; until then transactionId, which getToken returns, is null.
     */
    private String barcode;
    private String transactionId;
    private String orderNumber;
    private String productName;
    private int amount;
    private String currency;
    private byte[] paymentPayload;

    BCVendingMachineImpl(BCBluetoothManagerImpl manager, BluetoothDevice device, String ssid, String machineId,
                         String name, String merchant, String currency, boolean encrypted,
                         List<BCVendingMachineProduct> products) {
        super(ssid);
        this.manager = manager;
        this.device = device;
        this.machineId = machineId;
        this.name = name;
        this.merchant = merchant;
        this.currency = currency;
        this.encrypted = encrypted;
        // A null list becomes an empty one, so getProducts never returns null.
        this.products = products != null ? products : new ArrayList<BCVendingMachineProduct>();
    }

    @Override
    public void connect(String barcode) {
        this.barcode = barcode;
        // Registers this machine as the manager's callback before connecting, so reports raised
        // while connecting, which the tasks send to internalCallback, reach this machine's
        // callbacks.
        manager.setInternalCallback(this);
        manager.connectTo(this);
    }

    @Override
    public void disconnect() {
        manager.disconnect();
    }

    @Override
    public void didSelectProduct(BCVendingMachineProduct product) {
        manager.startPurchase(product);
    }

    @Override
    public void finalizePayment(String token, String checkout) {
        manager.finalizePayment(token, checkout);
    }

    @Override
    public void cancelPayment() {
        // A cancel by the user ends in NOT_CONNECTED, unlike the error paths of the tasks, which
        // set NOT_CONNECTED_DUE_TO_ERROR.
        setState(BCVendingMachineState.NOT_CONNECTED);
        manager.disconnect();
    }

    @Override
    public void didConnectToVendingMachine(BCVendingMachineImpl vendingMachine, Exception exception) {
        if (connectionCallback != null) {
            // Falls back to this machine when the manager passes null.
            connectionCallback.didConnect(vendingMachine != null ? vendingMachine : this, exception);
        }
    }

    @Override
    public void didDisconnectFromVendingMachine(BCVendingMachineImpl vendingMachine, Exception exception) {
        if (connectionCallback != null) {
            connectionCallback.didDisconnect(vendingMachine != null ? vendingMachine : this, exception);
        }
    }

    @Override
    public void requestPayment(Exception exception) {
        if (productCallback != null) {
            productCallback.requestPayment(this, exception);
        }
    }

    @Override
    public void didDropProduct(Exception exception) {
        if (connectionCallback != null) {
            connectionCallback.didDropProduct(this, exception);
        }
    }

    BluetoothDevice getDevice() {
        return device;
    }

    String getMachineId() {
        return machineId;
    }

    boolean isEncrypted() {
        return encrypted;
    }

    String getBarcode() {
        return barcode;
    }

    BCVendingMachineState getState() {
        return state;
    }

    void setState(BCVendingMachineState state) {
        this.state = state;
    }

    void setTransactionId(String transactionId) {
        this.transactionId = transactionId;
    }

    String getOrderNumber() {
        return orderNumber;
    }

    void setOrderNumber(String orderNumber) {
        this.orderNumber = orderNumber;
    }

    void setProductName(String productName) {
        this.productName = productName;
    }

    void setAmount(int amount) {
        this.amount = amount;
    }

    void setCurrency(String currency) {
        // Overwrites the currency passed to the constructor; getCurrency returns the latest value.
        this.currency = currency;
    }

    byte[] getPaymentPayload() {
        return paymentPayload;
    }

    void setPaymentPayload(byte[] paymentPayload) {
        this.paymentPayload = paymentPayload;
    }

    @Override
    public String getName() {
        return name;
    }

    @Override
    public String getMerchant() {
        return merchant;
    }

    @Override
    public List<BCVendingMachineProduct> getProducts() {
        return products;
    }

    @Override
    public String getCurrency() {
        return currency;
    }

    @Override
    public int getAmount() {
        return amount;
    }

    @Override
    public String getToken() {
        return transactionId;
    }
}
