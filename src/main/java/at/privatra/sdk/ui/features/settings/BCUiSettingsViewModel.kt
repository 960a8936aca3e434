/*
 * Turns the card menu set by the fragment into flat lists of header and cell rows plus section
 * visibilities, and posts a load event through the notification repository when a row is chosen.
 * cardMenu is lateinit, so it must be assigned before any getter here runs. Wallet headers can
 * take a localized title from the custom text provider, chosen by the first configured locale.
 */
package at.privatra.sdk.ui.features.settings

import android.app.Application
import android.view.View
import androidx.lifecycle.ViewModel
import at.privatra.sdk.token.BCCardMenu
import at.privatra.sdk.ui.R
import at.privatra.sdk.bluecodesdk.public_.models.BCUiLanguage
import at.privatra.sdk.ui.business.notification.NotificationRepository
import at.privatra.sdk.ui.business.provider.ProviderRepository
import at.privatra.sdk.ui.business.settings.SettingsRepository
import at.privatra.sdk.ui.features.provider.BCUICustomTextItem
import at.privatra.sdk.ui.presentation.extensions.getCustomString
import java.util.LinkedList
import java.util.Locale

internal class BCUiSettingsViewModel(
    private val context: Application,
    private val notificationRepository: NotificationRepository,
    private val providerRepository: ProviderRepository,
    private val settingsRepository: SettingsRepository
) : ViewModel() {

    lateinit var cardMenu: BCCardMenu

    /**
     * Without a url nothing is posted; a missing title falls back to the settings title string.
     */
    fun onLoad(title: String?, url: String?) {
        url?.let {
            notificationRepository.post(
                BCUiSettingsViewEventOnLoad(
                    title = title ?: context.getString(R.string.bcui_settings_title),
                    url = it
                )
            )
        }
    }

    /**
     * A section that is present but empty still counts as VISIBLE; only null hides it.
     */
    fun getCardSectionVisibility(): Int {
        return when (cardMenu.cardSection) {
            null -> View.GONE
            else -> View.VISIBLE
        }
    }

    fun getWalletSectionVisibility(): Int {
        return when (cardMenu.walletSection) {
            null -> View.GONE
            else -> View.VISIBLE
        }
    }

    /**
     * Each card section adds one header followed by its cells; for example, sections with 2 and 1
     * items give header, cell, cell, header, cell. A null cardSection yields an empty list.
     */
    fun getCardItems(): LinkedList<SettingsItem> {
        val items = LinkedList<SettingsItem>()
        cardMenu.cardSection?.forEach { section ->
            items.add(
                SettingsHeaderItem(
                    displayName = section.displayName ?: "",
                    uniqueId = String.format(
                        context.getCustomString(R.string.bcui_cardmenu_cardPlaceholder),
                        section.uniqueId ?: ""
                    )
                )
            )

            section.items?.let { it ->
                items.addAll(
                    it.map {
                        SettingsCellItem(it)
                    }
                )
            }
        }

        return items
    }

    fun getWalletItems(): LinkedList<SettingsItem> {
        val items = LinkedList<SettingsItem>()

        cardMenu.walletSection?.let {
            // Falls back to EN when locales is empty, when the first locale is null, or when its
            // language code is not a BCUiLanguage constant.
            val language = try {
                val loc = settingsRepository.locales[0]
                BCUiLanguage.valueOf(loc!!.language.uppercase(Locale.ROOT))
            } catch (e: Exception) {
                BCUiLanguage.EN
            }

            items.add(
                SettingsHeaderItem(
                    displayName = providerRepository.getCustomTextProvider()
                        ?.getLocalizedCustomText(
                            BCUICustomTextItem.bcui_settings_wallet_title,
                            language
                        )
                        ?: it.displayName ?: "",
                    uniqueId = String.format(
                        context.getCustomString(R.string.bcui_cardmenu_walletPlaceholder),
                        it.uniqueId ?: ""
                    )
                )
            )
        }

        // Cells are appended after the header, so the wallet header sits at index 0 whenever a
        // section exists.
        cardMenu.walletSection?.let { section ->
            section.items?.let { it ->
                items.addAll(
                    it.map {
                        SettingsCellItem(it)
                    }
                )

            }
        }

        return items
    }
}
