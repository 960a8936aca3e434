/*
 * Builds and wraps the byte frames sent over RX and TX. buildMessage makes a plain framed message,
 * and encrypt wraps any message bytes in an outer STX/ETX envelope. encodePayload and
 * decodePayload are the Base64 helpers both use. All methods are static and keep no state.
 */
package at.privatra.sdk.bluetooth;

import android.util.Base64;

import java.security.SecureRandom;
import java.util.Arrays;

import javax.crypto.Cipher;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

/**
 * Frames of the vending machine protocol.
 *
 * A message is STX, message id, body length (low byte), body, CRC-16/CCITT (big-endian, over id,
 * length and body) and ETX. With <code>encode</code> the body is the payload's first byte (a
 * command byte) followed by the Base64 form of the rest, so that no frame byte appears in it.
 * An encrypted frame is STX, Base64(IV + AES-CBC(message, zero padded)) and ETX.
 */
final class BCBluetoothPayloadUtil {

    static final byte STX = 0x02;
    static final byte ETX = 0x03;

    /**
     * Each wire value is one byte; the constructor narrows the int to byte.
     */
    enum MessageID {
        CRYPTO_REQUEST(0x10),
        CRYPTO_RESPONSE(0x11),
        BARCODE_TRANSFER(0x20),
        VEND_RESPONSE(0x31),
        ERROR(0x7F);

        private final byte messageId;

        MessageID(int messageId) {
            this.messageId = (byte) messageId;
        }

        byte getMessageId() {
            return messageId;
        }
    }

    private BCBluetoothPayloadUtil() {
    }

    static byte[] buildMessage(MessageID id, byte[] payload, boolean encode) {
        byte[] body = payload;
        // An empty payload or encode=false leaves the body unchanged; with encode the first byte
        // stays raw. Example: {0x01, 0xAA} gives 0x01 plus the four Base64 bytes of one byte, so
        // the body has 5 bytes.
        if (encode && payload.length > 0) {
            byte[] encoded = encodePayload(Arrays.copyOfRange(payload, 1, payload.length));
            body = new byte[1 + encoded.length];
            body[0] = payload[0];
            System.arraycopy(encoded, 0, body, 1, encoded.length);
        }
        // Six bytes of framing: STX, id, length, two CRC bytes and ETX, so a 5-byte body makes an
        // 11-byte message.
        byte[] message = new byte[body.length + 6];
        message[0] = STX;
        message[1] = id.getMessageId();
        // Only the low byte of the length is kept, so longer bodies wrap; for example, 300 is sent
        // as 44.
        message[2] = (byte) body.length;
        System.arraycopy(body, 0, message, 3, body.length);
        // The CRC starts after STX at offset 1 and covers id, length and body: body.length + 2
        // bytes.
        int crc = crc16(message, 1, body.length + 2);
        message[body.length + 3] = (byte) (crc >> 8);
        message[body.length + 4] = (byte) crc;
        message[body.length + 5] = ETX;
        return message;
    }

    static byte[] encrypt(byte[] message, byte[] key) {
        try {
            byte[] iv = new byte[16];
            new SecureRandom().nextBytes(iv);
            // NoPadding needs whole 16-byte blocks, so the message is zero-filled up to the next
            // multiple: 11 bytes become 16, and 16 stay 16.
            byte[] padded = Arrays.copyOf(message, ((message.length + 15) / 16) * 16);
            Cipher cipher = Cipher.getInstance("AES/CBC/NoPadding");
            // The key must have a valid AES length (16, 24 or 32 bytes); otherwise init throws and
            // the method returns null.
            cipher.init(Cipher.ENCRYPT_MODE, new SecretKeySpec(key, "AES"), new IvParameterSpec(iv));
            byte[] cipherText = cipher.doFinal(padded);
            // The IV comes first and the ciphertext follows, so the first 16 decoded bytes are the
            // IV.
            byte[] ccm = new byte[iv.length + cipherText.length];
            System.arraycopy(iv, 0, ccm, 0, iv.length);
            System.arraycopy(cipherText, 0, ccm, iv.length, cipherText.length);
            byte[] encoded = encodePayload(ccm);
            byte[] frame = new byte[encoded.length + 2];
            frame[0] = STX;
            System.arraycopy(encoded, 0, frame, 1, encoded.length);
            frame[frame.length - 1] = ETX;
            return frame;
        } catch (Exception e) {
            // Every failure ends here and yields null, so callers have to check the result.
            BCBluetoothLog.error("BCBluetoothPayloadUtil", "Failed to encrypt data."); //$NON-NLS-1$ //$NON-NLS-2$
            return null;
        }
    }

    static byte[] encodePayload(byte[] payload) {
        // NO_WRAP keeps the output on one line without line breaks; the trailing '=' padding is
        // kept.
        return Base64.encode(payload, Base64.NO_WRAP);
    }

    /**
     * @return the decoded bytes, or null if they are no valid encoding
     */
    static byte[] decodePayload(byte[] payload) {
        try {
            // Android's Base64.decode throws IllegalArgumentException on bad input; that becomes
            // null here.
            return Base64.decode(payload, Base64.NO_WRAP);
        } catch (IllegalArgumentException e) {
            return null;
        }
    }

    static String toHexString(byte[] bytes) {
        StringBuilder builder = new StringBuilder(bytes.length * 2);
        for (byte b : bytes) {
            // Each byte becomes two uppercase hex digits; for example, {0x0A, 0xFF} gives 0AFF.
            builder.append(String.format("%02X", b)); //$NON-NLS-1$
        }
        return builder.toString();
    }

    private static int crc16(byte[] data, int offset, int length) {
        // Processes the data most significant bit first, with initial value 0xFFFF, polynomial
        // 0x1021 and no final XOR.
        int crc = 0xFFFF;
        for (int i = offset; i < offset + length; i++) {
            crc ^= (data[i] & 0xFF) << 8;
            for (int bit = 0; bit < 8; bit++) {
                // The int grows beyond 16 bits while shifting. Bit 15 is tested before each shift,
                // and the final mask trims the result to 16 bits.
                crc = (crc & 0x8000) != 0 ? (crc << 1) ^ 0x1021 : crc << 1;
            }
        }
        return crc & 0xFFFF;
    }
}
