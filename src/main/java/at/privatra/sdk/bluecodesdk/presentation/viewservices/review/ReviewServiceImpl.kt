/*
 * Starts the Play in-app review flow on the activity held by DependencyProvider. requestReview
 * asks the ReviewManager for ReviewInfo, and its completion listener passes the task to
 * handleReviewInfoResult. That method launches the review flow on success or logs the exception on
 * failure. onReviewFlowFinished only logs that the flow ended.
 */
package at.privatra.sdk.bluecodesdk.presentation.viewservices.review

import at.privatra.sdk.bluecodesdk.injection.DependencyProvider
import at.privatra.sdk.bluecodesdk.injection.KoinComponent
import com.google.android.gms.tasks.Task
import com.google.android.play.core.review.ReviewInfo
import com.google.android.play.core.review.ReviewManager
import com.google.android.play.core.review.ReviewManagerFactory
import timber.log.Timber

internal class ReviewServiceImpl: ReviewService, KoinComponent {
    override fun requestReview() {
        // Throws when no activity is held, so an activity must be registered with
        // DependencyProvider before a review is requested.
        val context = DependencyProvider.activity?.get() ?: throw Exception("Context not available!")
        val reviewManager = ReviewManagerFactory.create(context)
        val request = reviewManager.requestReviewFlow()
        request.addOnCompleteListener{
            handleReviewInfoResult(reviewManager, it)
        }
    }

    private fun handleReviewInfoResult(reviewManager: ReviewManager, task: Task<ReviewInfo>) {
        if (task.isSuccessful) {
            Timber.d("Review request accepted")
            // A successful task with a null result ends here without launching the flow.
            val reviewInfo = task.result ?: return
            // The activity is looked up again because it may have changed or gone while review
            // info was loading; the flow ends quietly if none is held.
            val context = DependencyProvider.activity?.get() ?: run {
                Timber.w("Context not available!")
                return
            }
            val flow = reviewManager.launchReviewFlow(context, reviewInfo)
            // Completion of the review flow does not say whether a review was left, so the
            // listener can only log that the flow finished.
            flow.addOnCompleteListener {
                onReviewFlowFinished(it)
            }
        } else {
            Timber.e(task.exception)
        }
    }

    private fun onReviewFlowFinished(task: Task<Void>) {
        Timber.d("Review flow finished")
    }
}
