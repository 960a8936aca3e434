/*
 * Holds the state behind a bottom sheet: its size, taken from the model's height percentage, the
 * fragment it shows, and a stack of titles whose top is emitted through the title relay.
 * initialize must run first, because pushTitle only pushes once a model with hideTitle false is
 * set. Title updates from the two web view event streams replace the top title while the matching
 * fragment type is shown. update pushes one title per new content and popBackStack pops one. Back
 * and close presses become relay events for the view, and onDismissed posts the close notification
 * carrying the model's tag.
 */
package at.privatra.sdk.ui.features.bottomsheet

import android.app.Application

import androidx.fragment.app.Fragment
import androidx.lifecycle.ViewModel

import at.privatra.sdk.ui.business.models.BottomSheetModel
import at.privatra.sdk.ui.business.notification.NotificationRepository
import at.privatra.sdk.bluecodesdk.features.webview.common.WebNavigable
import at.privatra.sdk.ui.features.vas.BCUiVasWebViewEvent
import at.privatra.sdk.ui.features.vas.BCUiVasWebViewEventOnTitleUpdated
import at.privatra.sdk.ui.features.vas.BCUiVasWebViewFragment
import at.privatra.sdk.ui.features.webview.BCUiWebViewEvent
import at.privatra.sdk.ui.features.webview.BCUiWebViewEventOnTitleUpdated
import at.privatra.sdk.ui.features.webview.BCUiWebViewFragment
import at.privatra.sdk.ui.presentation.extensions.dpToPx
import at.privatra.sdk.ui.presentation.extensions.getDisplayHeight
import at.privatra.sdk.ui.utils.rx.subscribeIO

import com.jakewharton.rxrelay2.BehaviorRelay
import com.jakewharton.rxrelay2.PublishRelay

import io.reactivex.disposables.CompositeDisposable

import java.util.Stack

import kotlin.math.max

internal class BottomSheetViewModel(
        private val context: Application,
        private val notificationRepository: NotificationRepository) : ViewModel() {

    private var tag: String? = null
    private var model: BottomSheetModel? = null
    var content: Fragment? = null
        private set
    private val disposables = CompositeDisposable()
    private val titleStack = Stack<String>()
    val title = BehaviorRelay.createDefault<String>("")

    private val navigateBackRelay = PublishRelay.create<Unit>()
    val navigateBack: PublishRelay<Unit>
        get() = navigateBackRelay

    private val dismissRelay = PublishRelay.create<Unit>()
    val dismiss: PublishRelay<Unit>
        get() = dismissRelay

    /**
     * Share of the display height. With heightInPercent 50 on a 2000 px display, 2000 * 50 / 100f
     * = 1000f gives 1000. A percentage of zero or less, or no model, gives 0.
     */
    val height: Int
        get() = model?.let {
            if (it.heightInPercent > 0) {
                context.getDisplayHeight() * it.heightInPercent / 100f
            } else {
                0f
            }.toInt()
        } ?: 0

    /**
     * Sheet height less context.dpToPx(45), clamped so it never drops below zero.
     */
    val contentHeight: Int
        get() = max(height - context.dpToPx(45), 0)

    /**
     * Space above the sheet. With a height of 0 the margin is the whole display height.
     */
    val topMargin: Int
        get() = context.getDisplayHeight() - height


    /**
     * Both subscriptions live until onCleared disposes them. Title events that arrive before
     * initialize are dropped by pushTitle, since model is still null.
     */
    init {
        disposables.add(notificationRepository.vasWebViewEvent.subscribeIO { onVasWebViewEvent(it) })
        disposables.add(notificationRepository.webViewEvent.subscribeIO { onWebViewEvent(it) })
    }

    fun initialize(model: BottomSheetModel) {
        this.model = model
        tag = this.model?.tag

        // When the model is not initialized, content is left untouched. For a new view model it
        // stays null, so isInitialized() reports false.
        if (this.model?.isInitialized == true) {
            content = this.model?.content
        }

        pushTitle(this.model?.title ?: "")
    }

    fun isInitialized(): Boolean = content != null

    fun onBackPressed() {
        content?.let {
            // A WebNavigable content that returns true from navigateBack has consumed the press.
            // Otherwise the view is told to navigate back. With no content nothing is emitted.
            val handledInternally = it is WebNavigable && it.navigateBack()
            if (!handledInternally) {
                navigateBackRelay.accept(Unit)
            }
        }
    }

    override fun onCleared() {
        content = null
        model = null

        disposables.dispose()
        super.onCleared()
    }

    fun onClosePressed() {
        dismissRelay.accept(Unit)
    }

    fun onDismissed() {
        // tag comes from the model and is null if initialize never ran.
        notificationRepository.post(BottomSheetViewEventOnClose(tag))
    }

    /**
     * Drops the top title and shows the one beneath it, or an empty title when none is left. The
     * pop is skipped if the stack is already empty, which happens when hideTitle kept pushTitle
     * from pushing.
     */
    fun popBackStack(content: Fragment? = null) {
        if (titleStack.isNotEmpty()) titleStack.pop()
        title.accept(titleStack.lastOrNull() ?: "")

        // The shown fragment changes only when a non-null fragment is passed.
        content?.let {
            this.content = it
        }
    }

    fun update(title: String?, content: Fragment) {
        // A null title repeats the current top, so each update still adds one entry for
        // popBackStack to remove. For example, stack [A] with update(null, f) gives [A, A], and a
        // pop shows A again.
        val updatedTitle = title ?: titleStack.lastOrNull() ?: ""
        pushTitle(updatedTitle)
        this.content = content
    }

    private fun onVasWebViewEvent(vasWebViewEvent: BCUiVasWebViewEvent) {
        when (vasWebViewEvent) {
            is BCUiVasWebViewEventOnTitleUpdated -> {
                if (content is BCUiVasWebViewFragment) {
                    try {
                        titleStack.pop()
                    }
                    catch(ignore: Exception){
                        // The title stack may be empty
                    }
                    pushTitle(vasWebViewEvent.title ?: "")
                }
            }
            else -> {}
        }
    }

    private fun onWebViewEvent(webViewEvent: BCUiWebViewEvent) {
        when (webViewEvent) {
            is BCUiWebViewEventOnTitleUpdated -> {
                if (model?.hideTitle == false &&
                        content is BCUiWebViewFragment) {
                    try {
                        titleStack.pop()
                    }
                    catch(ignore: Exception){
                        // The title stack may be empty
                    }
                    pushTitle(webViewEvent.title ?: "")
                }
            }
            else -> {}
        }
    }

    private fun pushTitle(newTitle: String) {
        if (model?.hideTitle == false) {
            titleStack.push(newTitle)
            title.accept(newTitle)
        }
    }
}
