/*
 * Gives Glide an image address whose request carries query parameters but whose cache key is only
 * the base URL. Images that differ only in their query then share one cache entry. Each
 * constructor builds the full URL with a companion helper, passes it to the parent, and keeps the
 * base as the key.
 */
package at.privatra.sdk.ui.presentation.extensions

import com.bumptech.glide.load.model.GlideUrl

class GlideUrlWithQueryParameter : GlideUrl {

    /**
     * Set in every constructor, after the parent has received the full URL.
     */
    private lateinit var cacheKey: String

    constructor(baseUrl: String, queryParams: Map<String, Any>) : super(buildUrl(baseUrl, queryParams)) {
        cacheKey = baseUrl
    }

    constructor(baseUrl: String, key: String, value: String) : super(buildUrl(baseUrl, key, value)) {
        cacheKey = baseUrl
    }

    constructor(baseUrl: String, params: String?) : super(buildUrl(baseUrl, params)) {
        cacheKey = baseUrl
    }

    /**
     * Only the base URL identifies the image for Glide's cache.
     */
    override fun getCacheKey(): String = cacheKey

    /**
     * Returns the full URL built in the constructor, since the parent's key is that string.
     */
    override fun toString(): String = super.getCacheKey()

    companion object {
        private fun buildUrl(url: String, queryParams: Map<String, Any>): String {
            val stringBuilder = StringBuilder(url)
            queryParams.entries.forEach {
                if (stringBuilder.contains("?"))
                    stringBuilder.append("&")
                else
                    stringBuilder.append("?")
                stringBuilder.append(it.key)
                stringBuilder.append("=")
                stringBuilder.append(it.value)
            }
            return stringBuilder.toString()
        }

        private fun buildUrl(url: String, key: String, value: String): String {
            val stringBuilder = StringBuilder(url)
            if (stringBuilder.contains("?"))
                stringBuilder.append("&")
            else
                stringBuilder.append("?")
            stringBuilder.append(key).append("=").append(value)
            return stringBuilder.toString()
        }

        // A null query leaves the URL unchanged. A non-null one is appended whole after "?" or
        // "&".
        private fun buildUrl(url: String, queryParams: String?): String {
            val stringBuilder = StringBuilder(url)
            if (queryParams != null) {
                if (stringBuilder.contains("?"))
                    stringBuilder.append("&")
                else
                    stringBuilder.append("?")
                stringBuilder.append(queryParams)
            }
            return stringBuilder.toString()
        }
    }
}
