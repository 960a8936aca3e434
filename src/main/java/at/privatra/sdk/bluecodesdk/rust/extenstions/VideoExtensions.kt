package at.privatra.sdk.bluecodesdk.rust.extenstions

import android.content.Context
import android.util.Base64
import java.io.ByteArrayOutputStream
import java.io.IOException
import java.io.InputStream
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import timber.log.Timber

/**
 * Encodes a video that is available on the given url into a base64 encoded string,
 * including the mime type e.g. "data:video/mp4;base64, ..."
 *
 * Url can be an android resource that starts with "https://appassets.androidplatform.net/assets/"
 * or an android resource that starts with "android.resource://"
 *
 * @return base64 encoded video string, or null when the video could not be encoded or exceeds [MAX_SIZE] bytes
 */
suspend fun Context.encodeVideoAtUrlToBase64(url: String?): String? {
    return withContext(Dispatchers.IO) {
        try {
            openVideoStream(url)
                ?.let { encodeVideoToBase64(it) }
        } catch (e: Exception) {
            Timber.e(e, "Failed to get base64 string from video url.")
            null
        }
    }
}

@Throws(IOException::class)
private fun Context.openVideoStream(url: String?): InputStream? {
    return when {
        url.isNullOrBlank() -> null
        url.startsWith("android.resource://") ->
            resources.openRawResource(
                url.removePrefix("android.resource://$packageName/").toInt()
            )
        // Only raw resources and bundled assets are supported. Any other url, including http,
        // gives null.
        url.contains(ASSETS_BASE_URL) -> assets.open(url.removePrefix(ASSETS_BASE_URL))
        else -> null
    }
}

private fun encodeVideoToBase64(videoStream: InputStream): String? {
    return try {
        // Both streams are closed by use, even when copying throws.
        videoStream.use {
            ByteArrayOutputStream().use {
                // The whole stream is buffered in memory before the size check, so an oversized
                // video is still fully read before it is rejected.
                val streamSize: Long = videoStream.copyTo(it)
                // The limit is 10,485,760 bytes. Larger videos give null, not a truncated string.
                if (streamSize > MAX_SIZE) {
                    null
                } else {
                    // Unlike the image encoder, this keeps the line breaks that Base64.DEFAULT
                    // inserts.
                    val byteArray = it.toByteArray()
                    "data:video/mp4;base64, " + Base64.encodeToString(
                        byteArray,
                        Base64.DEFAULT
                    )
                }
            }
        }
    } catch (e: Exception) {
        Timber.e(e, "Failed to encode bitmap to base64.")
        null
    }
}

private const val MAX_SIZE = 10 * 1024 * 1024 // 10 MB
private const val ASSETS_BASE_URL = "https://appassets.androidplatform.net/assets/"
