/*
 * Declares the source of web content: a stream of the current card id and suspend lookups that
 * turn a page type into a page URL or overlay URL.
 */
package at.privatra.sdk.bluecodesdk.business.token

import at.privatra.sdk.bluecodesdk.business.models.BCUiInvalidUrlError
import at.privatra.sdk.bluecodesdk.business.models.WebPageType
import kotlinx.coroutines.flow.Flow

internal interface WebRepository {
    fun getCurrentCardId(): Flow<String?>

    @Throws(BCUiInvalidUrlError::class)
    suspend fun getUrl(pageType: WebPageType): String

    /**
     * Unlike getUrl, this may return null; both lookups declare BCUiInvalidUrlError.
     */
    @Throws(BCUiInvalidUrlError::class)
    suspend fun getOverlayUrl(pageType: WebPageType): String?
}
