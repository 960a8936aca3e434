package at.privatra.sdk.ui.presentation.viewservices.progress

import androidx.fragment.app.DialogFragment
import androidx.fragment.app.FragmentActivity

import at.privatra.sdk.token.injection.BCTokenDependencyProvider
import at.privatra.sdk.ui.business.notification.BCUiTrackingEventIsLoading
import at.privatra.sdk.ui.business.notification.NotificationRepository
import at.privatra.sdk.ui.business.pin.PinRepository
import at.privatra.sdk.ui.business.provider.ProviderRepository
import at.privatra.sdk.bluecodesdk.injection.KoinComponent
import at.privatra.sdk.ui.features.privatra.ResetSdkRequest
import at.privatra.sdk.ui.presentation.views.progress.ProgressDialog
import at.privatra.sdk.ui.utils.rx.subscribeIO
import at.privatra.sdk.ui.utils.rx.subscribeMain

import com.jakewharton.rxrelay2.BehaviorRelay
import com.jakewharton.rxrelay2.PublishRelay

import io.reactivex.disposables.CompositeDisposable

import java.util.concurrent.TimeUnit
import java.util.concurrent.atomic.AtomicBoolean

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.launch

import org.koin.core.component.inject

/**
 * The implementation of a central ProgressService that shows and hides
 * the progress dialog.
 */
internal class ProgressServiceImpl(
    private val providerRepository: ProviderRepository
) : ProgressService, KoinComponent {

    companion object

    /**
     * Resolved from the component's own scope if it has one, otherwise from the root scope.
     */
    private val notificationRepositoryLazy: Lazy<NotificationRepository> = inject()

    private val pinRepository: PinRepository by inject()

    private val disposables = CompositeDisposable()

    private val progressCounter = BehaviorRelay.createDefault(0)

    private val progressVisible = BehaviorRelay.createDefault(false)

    private val dialogShowing = AtomicBoolean(false)

    private val requestProgress = PublishRelay.create<Any>()

    init {
        // throttle visibility events to 250ms
        progressVisible.throttleLatest(
            250,
            TimeUnit.MILLISECONDS
        ).subscribeMain(onNext = ::onVisibilityChanged)

        progressCounter.subscribeMain(::onProgressCountChanged)

        disposables.add(requestProgress.subscribeIO(::onRequest))
    }

    /**
     * An in-progress state shows the progress; a reset request, when its completion lets it go
     * on, verifies the PIN and resets the token engine, whose reset callback then reports it. A
     * wrong PIN (or a failed check) hides the progress and goes to the completion.
     */
    private fun onRequest(request: Any) {
        when (request) {
            is ResetSdkRequest.Request.InProgress -> progressVisible.accept(true)
            is ResetSdkRequest -> if (request.completion(ResetSdkRequest.Request.InProgress, request)) {
                val end = { state: ResetSdkRequest.Request ->
                    progressVisible.accept(false)
                    request.completion(state, request)
                }
                // While unlocked the token engine takes any PIN: the PIN repository locks it first,
                // checks the PIN against the stored secret and counts a wrong one, as the PIN
                // screen does, keeping the lock state the app shows.
                GlobalScope.launch(Dispatchers.Main) {
                    if (pinRepository.unlock(request.pin, changePin = true)) BCTokenDependencyProvider.tokenManager.reset()
                    else end(ResetSdkRequest.Request.WrongPin)
                }
            }
        }
    }

    /**
     * Throws when no context provider or activity is set, which also aborts the show or hide in
     * progress.
     */
    private fun requireActivity(): FragmentActivity =
        providerRepository.contextProvider?.activity as? FragmentActivity
            ?: throw Exception("Context provider provider not set!")

    private fun showProgress() {
        // Only the first caller adds the dialog, so a second show while one is showing does not
        // stack fragments; the loading event is still posted each time.
        if (dialogShowing.compareAndSet(false, true)) {
            val loadingDialog = ProgressDialog.createInstance().apply {
                isCancelable = false
            }
            // The commit may run after the activity saved its state, so the transaction is allowed
            // to be lost rather than throwing.
            requireActivity().supportFragmentManager
                .beginTransaction()
                .add(loadingDialog, "progress_dialog_fragment")
                .commitAllowingStateLoss()
        }
        notificationRepositoryLazy.value.post(BCUiTrackingEventIsLoading(true))
    }

    override fun dispose() {
        disposables.dispose()
    }

    override fun forceProgress(isVisible: Boolean) {
        // Each true adds one and each false removes one, so calls must be paired; unbalanced false
        // calls drive the count below zero, and any value at or below zero counts as no progress.
        progressCounter.accept(progressCounter.value!! + (if (isVisible) 1 else -1))
    }

    override fun getProgressVisible(): BehaviorRelay<Boolean> {
        return progressVisible
    }

    override fun getRequestProgress(): PublishRelay<Any> = requestProgress

    override fun isDisposed(): Boolean {
        return disposables.isDisposed
    }

    private fun onVisibilityChanged(visibility: Boolean) {
        if (visibility) {
            // The loading indicator should be shown instantly
            showProgress()
        } else if (!visibility) { // eq to false
            // A late hide that arrives after the count rose again is ignored, so the dialog stays
            // up while any request is still open.
            if (progressCounter.value!! <= 0) {
                val fragment = requireActivity().supportFragmentManager
                    .findFragmentByTag("progress_dialog_fragment") as? DialogFragment
                fragment?.dismissAllowingStateLoss()
                // Cleared even when no fragment is found, so the next show can add a new dialog.
                dialogShowing.set(false)
                notificationRepositoryLazy.value.post(BCUiTrackingEventIsLoading(false))
            }
        }
    }

    /**
     * A positive count shows the dialog at once, bypassing the throttle; only hiding goes through
     * the throttled visibility relay.
     */
    private fun onProgressCountChanged(integer: Int) {
        if (integer > 0) {
            showProgress()
        } else {
            progressVisible.accept(false)
        }
    }
}
