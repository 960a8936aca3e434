/*
 * Public face of a discovered machine. The app sets the two callbacks and drives the purchase
 * through the abstract methods, which BCVendingMachineImpl passes to the manager. Reports come
 * back through the callbacks, and a report whose callback is null is not delivered.
 */
package at.privatra.sdk.bluetooth;

import java.util.List;

/**
 * A vending machine found by {@link BCBluetoothManager#startScanForVendingMachines()}.
 *
 * A purchase: {@link #connect(String)} with the customer's barcode, {@link #didSelectProduct}
 * (or a product chosen on the machine itself), the payment approved with {@link #getToken()},
 * {@link #finalizePayment(String, String)}; the callbacks report each step.
 */
public abstract class BCVendingMachine {

    /**
     * A null error marks success; a successful vend, for one, arrives as didDropProduct with null.
     */
    public interface BCVendingMachineConnectionCallback {

        void didConnect(BCVendingMachine vendingMachine, Exception error);

        void didDisconnect(BCVendingMachine vendingMachine, Exception error);

        void didDropProduct(BCVendingMachine vendingMachine, Exception error);
    }

    public interface BCVendingMachineProductCallback {

        /**
         * A product is selected; its payment is to be approved (or the error that prevented it).
         */
        void requestPayment(BCVendingMachine vendingMachine, Exception error);
    }

    /**
     * The name the machine advertises.
     */
    public final String SSID;

    /**
     * Package-private, so BCVendingMachineImpl reads them directly; both stay null until the app
     * sets them.
     */
    BCVendingMachineConnectionCallback connectionCallback;
    BCVendingMachineProductCallback productCallback;

    /**
     * Package-private, so subclasses can only be declared in this package.
     */
    BCVendingMachine(String ssid) {
        this.SSID = ssid;
    }

    /**
     * Returns the same value as the public SSID field.
     */
    public String getSsid() {
        return SSID;
    }

    public void setConnectionCallback(BCVendingMachineConnectionCallback connectionCallback) {
        this.connectionCallback = connectionCallback;
    }

    public BCVendingMachineConnectionCallback getConnectionCallback() {
        return connectionCallback;
    }

    public void setProductCallback(BCVendingMachineProductCallback productCallback) {
        this.productCallback = productCallback;
    }

    public BCVendingMachineProductCallback getProductCallback() {
        return productCallback;
    }

    public abstract String getName();

    public abstract String getMerchant();

    public abstract List<BCVendingMachineProduct> getProducts();

    public abstract String getCurrency();

    /**
     * The amount of the selected product in minor units.
     */
    public abstract int getAmount();

    /**
     * The open transaction, the token the payment is approved for.
     */
    public abstract String getToken();

    /**
     * The implementation stores the barcode and starts connecting; the outcome arrives through
     * didConnect.
     */
    public abstract void connect(String barcode);

    public abstract void disconnect();

    public abstract void didSelectProduct(BCVendingMachineProduct product);

    public abstract void finalizePayment(String token, String checkout);

    public abstract void cancelPayment();
}
