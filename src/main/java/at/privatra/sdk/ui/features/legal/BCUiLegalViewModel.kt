/*
 * Backs the legal consent screen: it supplies a title chosen by SDK state, a body text whose
 * privacy and terms phrases are tappable links, and a button label. The current BCLegal sits in a
 * state flow that starts from the token manager's value and, when that is null, is filled by a
 * background sync. Link taps and sync failures both reach the screen as requests raised on one
 * navigation ViewRequest, either a web view sheet or a retry dialog. Accepting records the terms
 * with the token manager before the PIN service takes over navigation.
 */
package at.privatra.sdk.ui.features.legal

import android.app.Application
import android.text.Spannable
import android.text.SpannableStringBuilder
import android.text.style.ClickableSpan
import android.text.style.ForegroundColorSpan
import android.text.style.TextAppearanceSpan
import android.view.View
import androidx.core.content.ContextCompat
import androidx.lifecycle.LiveData
import androidx.lifecycle.ViewModel
import androidx.lifecycle.asLiveData
import androidx.lifecycle.viewModelScope
import at.privatra.sdk.token.BCLegal
import at.privatra.sdk.token.BCSdkState
import at.privatra.sdk.token.BCTokenManager
import at.privatra.sdk.token.injection.BCTokenDependencyProvider
import at.privatra.sdk.ui.R
import at.privatra.sdk.bluecodesdk.business.models.BCUiNetworkError
import at.privatra.sdk.ui.business.settings.SettingsRepository
import at.privatra.sdk.ui.presentation.extensions.getCustomString
import at.privatra.sdk.ui.presentation.extensions.toDialogModel
import at.privatra.sdk.ui.presentation.viewservices.ViewRequest
import at.privatra.sdk.ui.presentation.viewservices.ViewRequestImpl
import at.privatra.sdk.ui.presentation.viewservices.navigation.BottomSheetWebViewNavigationRequest
import at.privatra.sdk.ui.presentation.viewservices.navigation.DialogNavigationRequest
import at.privatra.sdk.ui.presentation.viewservices.navigation.NavigationRequest
import at.privatra.sdk.ui.presentation.viewservices.pin.PinService
import at.privatra.sdk.ui.presentation.viewservices.progress.ProgressService
import at.privatra.sdk.ui.utils.coroutines.awaitCallback
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.launch

internal class BCUiLegalViewModel(context: Application,
                                  settingsRepository: SettingsRepository,
                                  private val pinService: PinService,
                                  private val progressService: ProgressService) : ViewModel() {

    private val context: Application = context
    val tokenManager: BCTokenManager = BCTokenDependencyProvider.tokenManager

    val navigationRequest: ViewRequest<NavigationRequest>
        get() = navigationRequestImpl

    /**
     * Read anew on each access, so an SDK in SDK_NEW gets the first-time title and every other
     * state gets the update title.
     */
    val title: String
        get() = context.getCustomString(
                if (tokenManager.state == BCSdkState.SDK_NEW) R.string.bcui_legal_title else R.string.bcui_legal_update_title
        )

    /**
     * Builds a new builder on every read. With a 12-character start text, the privacy label begins
     * at offset 13 after the space, and its click, appearance and color spans all run from 13 to
     * the end of the label.
     */
    val text: SpannableStringBuilder
        get() {
            val spannableStringBuilder = SpannableStringBuilder()
            spannableStringBuilder.append(context.getCustomString(R.string.bcui_legal_start))
            spannableStringBuilder.append(" ")

            val dataPrivacySpannable = TextAppearanceSpan(context, R.style.BCUi_Text_Medium)
            val colorSpan = ForegroundColorSpan(pagePrimaryColor ?: ContextCompat.getColor(context, R.color.privatra_blue))
            // Offsets read before the label is appended mark where its spans begin; the builder's
            // length right after the append marks where they end.
            val dataPrivacyStart = spannableStringBuilder.length
            val dataPrivacyClickableSpan = object : ClickableSpan() {
                override fun onClick(widget: View) {
                    // The URL is read at tap time, not when the text is built, so a sync finishing
                    // later still feeds the link; a null state opens the sheet with an empty URL.
                    openWebView(legalState.value?.dataPrivacyUrl)
                }
            }
            val dataPrivacyEnd = spannableStringBuilder.length
            spannableStringBuilder.append(context.getCustomString(R.string.bcui_legal_data_privacy))
            // SPAN_INCLUSIVE_EXCLUSIVE grows the span for text inserted at its start but not at
            // its end, so the space appended next stays outside the link.
            spannableStringBuilder.setSpan(dataPrivacyClickableSpan, dataPrivacyEnd,
                    spannableStringBuilder.length, Spannable.SPAN_INCLUSIVE_EXCLUSIVE)
            for (span in listOf(dataPrivacySpannable, colorSpan)) {
                spannableStringBuilder.setSpan(span, dataPrivacyStart,
                        spannableStringBuilder.length, Spannable.SPAN_INCLUSIVE_EXCLUSIVE)
            }

            spannableStringBuilder.append(" ")
            spannableStringBuilder.append(context.getCustomString(R.string.bcui_legal_between_urls))

            val termsAndConditions = context.getCustomString(R.string.bcui_legal_terms_and_conditions)
            // A blank terms string drops both the terms link and the closing text, so the body
            // then ends with the between-links text.
            if (!termsAndConditions.isBlank()) {
                spannableStringBuilder.append(" ")

                val termsAndConditionsSpannable = TextAppearanceSpan(context, R.style.BCUi_Text_Medium)
                val termsAndConditionsColorSpan = ForegroundColorSpan(pagePrimaryColor ?: ContextCompat.getColor(context, R.color.privatra_blue))
                val termsAndConditionsStart = spannableStringBuilder.length
                val termsAndConditionsClickableSpan = object : ClickableSpan() {
                    override fun onClick(widget: View) {
                        openWebView(legalState.value?.termsAndConditionsUrl)
                    }
                }
                val termsAndConditionsEnd = spannableStringBuilder.length
                spannableStringBuilder.append(termsAndConditions)
                spannableStringBuilder.setSpan(termsAndConditionsClickableSpan, termsAndConditionsEnd,
                        spannableStringBuilder.length, Spannable.SPAN_INCLUSIVE_EXCLUSIVE)
                for (span in listOf(termsAndConditionsSpannable, termsAndConditionsColorSpan)) {
                    spannableStringBuilder.setSpan(span, termsAndConditionsStart,
                            spannableStringBuilder.length, Spannable.SPAN_INCLUSIVE_EXCLUSIVE)
                }

                spannableStringBuilder.append(" ")
                spannableStringBuilder.append(context.getCustomString(R.string.bcui_legal_end))
            }

            return spannableStringBuilder
        }

    val button: String
        get() = context.getCustomString(R.string.bcui_legal_button)

    /**
     * A null color means none is configured; the link color spans then fall back to the
     * privatra_blue resource.
     */
    val pagePrimaryColor: Int? = settingsRepository.config.welcomePagePrimaryColor
    val pageSecondaryColor: Int? = settingsRepository.config.welcomePageSecondaryColor

    private val navigationRequestImpl: ViewRequestImpl<NavigationRequest> = ViewRequestImpl()

    /**
     * Declared above init so it already exists when init writes the token manager's value into it.
     */
    private val legalState: MutableStateFlow<BCLegal?> = MutableStateFlow(null)
    private val legalLiveData: LiveData<BCLegal?> = legalState.asLiveData()
    val legal: LiveData<BCLegal?>
        get() = legalLiveData

    init {
        legalState.value = tokenManager.legal
        // Only a missing value starts a sync; a BCLegal already held by the token manager is shown
        // without one.
        if (legalState.value == null) {
            viewModelScope.launch {
                sync()
            }
        }
    }

    private fun openWebView(url: String?) {
        navigationRequestImpl.raise(BottomSheetWebViewNavigationRequest(null, url ?: ""))
    }

    /**
     * Shows progress, awaits a BCLegal through awaitCallback with a LegalFetchCallback holding
     * this view model, then publishes it to legalState and so to legal observers.
     */
    suspend fun sync() {
        try {
            progressService.progressVisible.accept(true)
            val legal: BCLegal = awaitCallback(LegalFetchCallback(this))
            legalState.value = legal
        } catch (e: Exception) {
            // On any exception legalState keeps its old value, and a network error dialog is
            // raised whose retry button gets a RetryAction for this view model.
            navigationRequestImpl.raise(DialogNavigationRequest(BCUiNetworkError.toDialogModel(
                    context,
                    R.string.bcui_button_retry,
                    RetryAction(this@BCUiLegalViewModel))))
        } finally {
            // Runs on success and failure alike, so progress is hidden even after the error dialog
            // request.
            progressService.progressVisible.accept(false)
        }
    }

    fun toPinView() {
        // Terms are accepted first, then the PIN service navigates through this view model's
        // navigation request.
        tokenManager.acceptLegalTerms()
        pinService.toPinView(navigationRequestImpl)
    }

}
