/*
 * Thrown by BCMachineStatusTask; keeps the backend's numeric code beside the message, -1 when the
 * answer carried none.
 */
package at.privatra.sdk.bluetooth;

/**
 * The purchase backend answered with a status other than "ok".
 */
class BCRestBlueBuyStatusRestException extends Exception {

    private final int code;

    BCRestBlueBuyStatusRestException(int code, String message) {
        super(message);
        this.code = code;
    }

    int getCode() {
        return code;
    }
}
