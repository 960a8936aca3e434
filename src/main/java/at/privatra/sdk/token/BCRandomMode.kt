package at.privatra.sdk.token

/**
 * The random mode configures the source of entropy.
 */
enum class BCRandomMode {
    /**
     * Uses /dev/urandom as source of entropy. It is non-blocking.
     */
    URANDOM,

    /**
     * Uses /dev/random as source of entropy.
     */
    RANDOM;

    /**
     * Maps the chosen mode to a file path
     */
    fun getFilePath(): String {
        // The exhaustive when forces a path for any new mode added here.
        return when (this) {
            URANDOM -> "/dev/urandom"
            // Reads from this path may block until enough entropy is available.
            RANDOM -> "/dev/random"
        }
    }
}
