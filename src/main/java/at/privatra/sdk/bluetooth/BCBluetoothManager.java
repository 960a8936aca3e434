/*
 * Declares the public entry point for Bluetooth work with vending machines. An environment enum
 * picks the REST root URL and the log level. A callback interface receives scan results and
 * missing-permission notices. A static holder creates one BCBluetoothManagerImpl lazily and hands
 * it out. Callers must run Instance.init before Instance.get, because get throws until the shared
 * instance reports that it is initialized.
 */
package at.privatra.sdk.bluetooth;

import android.content.Context;

import java.util.List;

/**
 * The BCBluetoothManager is the main interface for all bluetooth communication with vending
 * machines.
 *
 * It offers a method to initialize the manager with an environment and retrieve it in the following
 * calls.
 *
 * The following sequence is commonly used to discover vending machines:
 *
 * 1) first, the BCBluetoothManager is initialized with a BCBluetoothManager.Environment
 * 2) retrieve the running instance of BCBluetoothManager from the Instance class
 * 3) set an implementation of BCBluetoothManagerCallback to the BCBluetoothManager
 *   with setCallback(BCBluetoothManagerCallback).
 * 4) start scanning for vending machines using startScanForVendingMachines()
 */
public interface BCBluetoothManager {

    /**
     * Each constant selects the backend URL resource and the logger level that
     * BCBluetoothManagerImpl reads during its first initialize call.
     */
    enum Environment {

        /**
         * Production backend.
         */
        PRODUCTION,

        /**
         * Sandbox backend for testing purposes.
         */
        SANDBOX,

        /**
         * Staging backend.
         */
        STAGING;

        /**
         * Resolves the URL from the string resources of the given context. PRODUCTION, like any
         * constant not listed, takes the production resource through the default branch.
         */
        protected String getRestRootUrl(Context context) {
            switch (this) {
                case SANDBOX:
                    return context.getString(R.string.privatra_sdk_bluetooth_rest_root_url_sandbox);
                case STAGING:
                    return context.getString(R.string.privatra_sdk_bluetooth_rest_root_url_staging);
                default:
                    return context.getString(
                            R.string.privatra_sdk_bluetooth_rest_root_url_production);
            }
        }

        /**
         * SANDBOX and STAGING give level 3 and every other constant gives 9. The value is passed
         * unchanged to Logger.setLogLevel during the first initialization.
         */
        protected int getLogLevel() {
            switch (this) {
                case SANDBOX:
                case STAGING:
                    return 3;
                default:
                    return 9;
            }
        }
    }

    /**
     * Receives events from the manager once set through setCallback. In the manager
     * implementation, onBluetoothPermissionMissing is reached through notifyPermissionMissing, and
     * only when a callback has been set.
     */
    interface BCBluetoothManagerCallback {

        /**
         * Called when a scan for vending machines has finished.
         *
         * @param scanResult the list of found vending machines
         * @param exception  the exception if an error occurred during the call or null if all is ok
         */
        void didFinishScanForVendingMachines(List<BCVendingMachine> scanResult, Exception exception);

        /**
         * Called for a vending machine that was found during a scan.
         *
         * @param vendingMachine the vending machine that is found
         */
        void didFindVendingMachine(BCVendingMachine vendingMachine);

        /**
         * Callback called, if at least one Bluetooth permission is missing. The returned array
         * consists of all missing permissions.
         *
         * @param permissions array of permissions that are missing to perform bluetooth scans.
         */
        void onBluetoothPermissionMissing(String[] permissions);

    }

    /**
     * Holds a single lazily created BCBluetoothManagerImpl that all callers share. Nothing here
     * resets or replaces it once it exists.
     */
    class Instance {

        // singleton
        private static BCBluetoothManagerImpl instance;

        /**
         * Creates the implementation on the first call and returns the same object afterwards. It
         * does not initialize it.
         */
        protected static BCBluetoothManagerImpl getInstance() {
            if (instance == null) {
                instance = new BCBluetoothManagerImpl();
            }
            return instance;
        }

        /**
         * Throws a RuntimeException until init has run at least once, so init must be called with
         * a Context and Environment before get is used.
         */
        public static BCBluetoothManager get() {
            BCBluetoothManagerImpl instance = getInstance();
            if (!instance.isInitialized()) {
                throw new RuntimeException(
                        "BCBluetoothManager is not initialized! Call build(Context, Environment) first."); //$NON-NLS-1$
            }
            return instance;
        }

        /**
         * Initializes with no URL override. Calling init again keeps the first context and
         * environment and only replaces the override, here with null.
         */
        public static BCBluetoothManager init(final Context context, final Environment environment) {
            BCBluetoothManagerImpl instance = getInstance();
            instance.initialize(context, environment, null);
            return instance;
        }


        /**
         * Same as the two-argument init, but passes backendUrlOverride to initialize. initialize
         * stores it for the REST client and reconfigures an already created client immediately.
         */
        public static BCBluetoothManager init(final Context context, final Environment environment, String backendUrlOverride) {
            BCBluetoothManagerImpl instance = getInstance();
            instance.initialize(context, environment, backendUrlOverride);
            return instance;
        }

    }

    /**
     * Checks if the current hardware supports Bluetooth.
     *
     * @return whether Bluetooth is available or not. If it's not there's no Bluetooth communication possible.
     */
    boolean hardwareSupportsBluetooth();

    /**
     * Sets the callback that receives found vending machines, scan results and missing
     * permission notifications.
     *
     * @param callback the callback to be called by the manager
     */
    void setCallback(BCBluetoothManagerCallback callback);

    /**
     * Starts to scan for vending machines nearby.
     */
    void startScanForVendingMachines();

    /**
     * Stops the scanning process for nearby vending machines.
     */
    void stopScanForVendingMachines();

}
