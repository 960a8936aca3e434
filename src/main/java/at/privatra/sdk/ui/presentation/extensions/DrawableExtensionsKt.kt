/*
 * Loads resource drawables with an optional tint and loads remote or local images into image views
 * through Glide. Remote URLs go through GlideUrlWithQueryParameter so their query string does not
 * count toward the cache key.
 */
package at.privatra.sdk.ui.presentation.extensions

import android.content.Context
import android.graphics.drawable.Drawable
import android.net.Uri
import android.widget.ImageView
import androidx.annotation.ColorRes
import androidx.annotation.DrawableRes
import androidx.appcompat.content.res.AppCompatResources
import androidx.core.content.ContextCompat
import androidx.core.graphics.drawable.DrawableCompat
import com.bumptech.glide.Glide

/**
 * Returns null when the resource cannot be loaded. A tint is applied only when a color resource is
 * given.
 */
fun Context.getDrawableWithTint(@DrawableRes iconResId: Int, @ColorRes colorResId: Int? = null): Drawable? {
    val drawable = AppCompatResources.getDrawable(this, iconResId)
    if (colorResId != null) drawable?.setTint(this, colorResId)
    return drawable
}

/**
 * The color resource is resolved through the context and set as the tint on the DrawableCompat
 * wrapper of this drawable.
 */
fun Drawable.setTint(context: Context, @ColorRes colorResId: Int) {
    val wrapped = DrawableCompat.wrap(this)
    DrawableCompat.setTint(wrapped, ContextCompat.getColor(context, colorResId))
}

fun Glide.loadInto(url: String?, imageView: ImageView, loaded: (() -> Unit)? = null) {
    val baseUrl: String = url?.substringBefore("?") ?: ""
    var query: String = url?.substringAfter("?", "") ?: ""
    Glide.with(context)
        .load(GlideUrlWithQueryParameter(baseUrl, query))
        .into(imageView)
}

fun Glide.loadInto(uri: Uri, imageView: ImageView, loaded: (() -> Unit)? = null) {
    Glide.with(context)
        .load(uri)
        .into(imageView)
}
