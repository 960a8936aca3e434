package at.privatra.sdk.bluecodesdk.rust.extenstions

/**
 * Example: 255 pads to "000000ff" and returns "0000ff". Padding keeps leading zeros.
 */
fun Int.toHexColorStringWithoutAlpha(usePrefix: Boolean = false): String {
    // 0xAARRGGBB: the first two hex digits are the alpha channel
    return Integer.toHexString(this).padStart(8, '0').substring(2).let {
        if (usePrefix) "#$it" else it
    }
}
