/*
 * Any action other than 1, not only 2, yields CANCELLED, so 0 or 3 also cancel the order.
 */
package at.privatra.sdk.token;

/**
 * Turns the action code of a payment update (1 = approve, 2 = cancel) into the order state sent
 * to orders/approve.
 */
final class DurationConverter {

    private DurationConverter() {
    }

    static String convert(int action) {
        return action == 1 ? "APPROVED" : "CANCELLED";
    }
}
