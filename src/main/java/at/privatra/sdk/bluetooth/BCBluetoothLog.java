/*
 * Static calls forward to one shared ILogger. Until setLogger is called, or after it gets null,
 * every message is silently dropped.
 */
package at.privatra.sdk.bluetooth;

import at.privatra.sdk.core.ILogger;

/**
 * The Bluetooth module's log; the logger is set by {@link BCBluetoothManagerImpl} with the
 * environment's log level.
 */
final class BCBluetoothLog {

    private static ILogger logger;

    private BCBluetoothLog() {
    }

    static void setLogger(ILogger logger) {
        BCBluetoothLog.logger = logger;
    }

    static void info(String tag, String message) {
        if (logger != null) {
            logger.i(tag, message);
        }
    }

    static void error(String tag, String message) {
        if (logger != null) {
            logger.e(tag, message);
        }
    }
}
