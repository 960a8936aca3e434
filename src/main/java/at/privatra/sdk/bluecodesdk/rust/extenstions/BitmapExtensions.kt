package at.privatra.sdk.bluecodesdk.rust.extenstions

import android.content.Context
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.util.Base64
import androidx.appcompat.content.res.AppCompatResources
import androidx.core.graphics.drawable.toBitmap
import java.io.ByteArrayOutputStream
import java.io.IOException
import java.net.URL
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import timber.log.Timber

/**
 * Encodes an image that is available on the given url into a base64 encoded string,
 * including the mime type e.g. "data:image/png;base64, ..."
 *
 * Url can be an external http url,
 * or an android resource that starts with "https://appassets.androidplatform.net/assets/"
 * or an android resource that starts with "android.resource://"
 *
 * @return base64 encoded image string, or null when the image could not be encoded
 */
suspend fun Context.encodeImageAtUrlToBase64(url: String?): String? {
    // Loading and encoding run on the IO dispatcher, and any exception becomes null, including a
    // NumberFormatException from a non-numeric resource id.
    return withContext(Dispatchers.IO) {
        try {
            val bitmap = loadBitmap(url)
            if (bitmap != null) {
                encodeBitmapToBase64(bitmap)
            } else null
        } catch (e: Exception) {
            Timber.e(e, "Failed to get base64 string from icon url.")
            null
        }
    }
}

@Throws(IOException::class)
private fun Context.loadBitmap(url: String?): Bitmap? {
    return when {
        url.isNullOrBlank() -> null

        url.startsWith("android.resource://") -> {
            val resourceId =
                url.removePrefix("android.resource://$packageName/").toInt()
            AppCompatResources.getDrawable(this, resourceId)?.toBitmap()
        }

        url.contains(ASSETS_BASE_URL) -> {
            assets.open(url.removePrefix(ASSETS_BASE_URL))
                .use(BitmapFactory::decodeStream)
        }

        else -> {
            // Any other url is read through java.net.URL. decodeStream returns null for data it
            // cannot decode.
            URL(url).openStream().use(BitmapFactory::decodeStream)
        }
    }
}

private fun encodeBitmapToBase64(bitmap: Bitmap): String? {
    return try {
        ByteArrayOutputStream().let {
            // PNG is lossless, so the quality value has no effect. The format matches the
            // image/png mime prefix below.
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, it)
            // Base64.DEFAULT inserts line breaks, which are removed below so the data URL stays on
            // one line.
            val byteArray = it.toByteArray()
            "data:image/png;base64, " + Base64.encodeToString(
                byteArray,
                Base64.DEFAULT
            ).replace("\n", "")
        }
    } catch (e: Exception) {
        Timber.e(e, "Failed to encode bitmap to base64.")
        null
    }
}

private const val ASSETS_BASE_URL = "https://appassets.androidplatform.net/assets/"
