/*
 * Supplies random bytes by opening the kernel device for every request. LinuxPRNGSecureRandom
 * reads exactly the requested count and fails with SecurityException when the device cannot be
 * read. apply and applyFixes only draw one byte as a probe.
 */
package at.privatra.sdk.token;

import java.io.DataInputStream;
import java.io.FileInputStream;
import java.io.IOException;
import java.security.SecureRandomSpi;

/**
 * Random bytes for salts and keys, read straight from the kernel's entropy device chosen by
 * {@link BCRandomMode} (/dev/urandom or /dev/random), so no weakly seeded platform PRNG is used.
 */
final class BCTokenSecurePRNG {

    private BCTokenSecurePRNG() {
    }

    /**
     * Checks that the entropy device can be read; every generator here reads the device itself,
     * so nothing needs to be installed.
     */
    static void apply() {
        applyFixes();
    }

    static void applyFixes() {
        // Reading a single byte is enough to surface a missing or unreadable /dev/urandom as a
        // SecurityException early.
        new LinuxPRNGSecureRandom(BCRandomMode.URANDOM).engineNextBytes(new byte[1]);
    }

    static final class LinuxPRNGSecureRandom extends SecureRandomSpi {
        private final String path;

        LinuxPRNGSecureRandom(BCRandomMode randomMode) {
            this.path = randomMode.getFilePath();
        }

        @Override
        protected void engineSetSeed(byte[] bytes) {
            // the kernel device mixes its own entropy; a caller's seed is not needed
        }

        @Override
        public void engineNextBytes(byte[] bytes) {
            // readFully either fills the whole array or throws, so a short read never returns
            // partly filled bytes; an empty array reads nothing.
            try (DataInputStream in = new DataInputStream(new FileInputStream(path))) {
                in.readFully(bytes);
            } catch (IOException e) {
                throw new SecurityException("Failed to read from " + path, e);
            }
        }

        @Override
        protected byte[] engineGenerateSeed(int size) {
            // Seeds come from the same device read, so a size of 0 returns an empty array.
            byte[] seed = new byte[size];
            engineNextBytes(seed);
            return seed;
        }
    }
}
