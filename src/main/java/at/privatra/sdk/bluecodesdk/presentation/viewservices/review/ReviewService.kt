/*
 * Defines a single call with no result, callback or error reporting.
 */
package at.privatra.sdk.bluecodesdk.presentation.viewservices.review

/** Asks the store for the in-app review dialog. */
interface ReviewService {
    fun requestReview()
}
