/*
 * Converts a card menu from the token layer into Gson-serializable settings DTOs, walking from the
 * menu to its sections, their items, and the items' layouts, banners and actions. Section and item
 * conversions are suspend functions because each item fetches its icon on the IO dispatcher and
 * embeds it as base64. The whole menu conversion must therefore run in a coroutine, and it makes
 * one icon fetch per item, one after another.
 */
package at.privatra.sdk.bluecodesdk.rust.dtos

import android.content.Context

import at.privatra.sdk.bluecodesdk.injection.DependencyProvider
import at.privatra.sdk.bluecodesdk.rust.extenstions.encodeImageAtUrlToBase64
import at.privatra.sdk.token.BCCardItemAction
import at.privatra.sdk.token.BCCardItemBanner
import at.privatra.sdk.token.BCCardItemLayout
import at.privatra.sdk.token.BCCardMenu
import at.privatra.sdk.token.BCCardMenuSection
import at.privatra.sdk.token.BCCardMenuSectionItem

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

import com.google.gson.annotations.SerializedName

data class SettingsDto(
    @SerializedName("wallet")
    val wallet: SettingsMenuSectionDto?,
    @SerializedName("cards")
    val cards: List<SettingsMenuSectionDto>?,
)

internal suspend fun BCCardMenu.toDto(context: Context): SettingsDto =
    SettingsDto(
        wallet = walletSection?.toDto(context),
        cards = cardSection?.map { it.toDto(context) }
    )

/**
 * A null uniqueId becomes an empty id and null items become an empty list, whereas a null card
 * section list in the menu conversion stays null.
 */
internal suspend fun BCCardMenuSection.toDto(context: Context): SettingsMenuSectionDto =
    SettingsMenuSectionDto(
        id = uniqueId ?: "",
        title = displayName,
        iconUrl = iconUrl,
        items = items?.map { it.toDto(context) }.orEmpty()
    )

internal suspend fun BCCardMenuSectionItem.toDto(context: Context): SettingsMenuSectionItemDto =
    withContext(Dispatchers.IO) {
        // Download the relevant icon and encode it to base64
        val iconBase64: String? = context.encodeImageAtUrlToBase64(
            if (DependencyProvider.settingsRepository.isDarkMode) iconDarkModeUrl else iconUrl
        )
        // The plain iconUrl is passed on even in dark mode; only the embedded base64 image follows
        // the dark mode setting.
        SettingsMenuSectionItemDto(
            itemId = itemId,
            itemLayout = layout?.toDto(),
            itemBanner = banner?.toDto(),
            title = displayTitle,
            body = displayMessage,
            iconUrl = iconUrl,
            iconBase64 = iconBase64,
            menuItemUrl = menuItemUrl,
            hasToggle = toggleEnabled
        )
    }

/**
 * Enum values are mapped by name with valueOf, which throws IllegalArgumentException if the source
 * enum has a constant that the DTO enum lacks.
 */
internal fun BCCardItemLayout.toDto() = SettingsMenuItemLayoutDto(
    descriptionLabel = descriptionLabel,
    valueLabel = valueLabel,
    layoutType = layoutType?.let { SettingsMenuItemLayout.valueOf(it.name) },
    actions = actions?.map { it.toDto() }
)

internal fun BCCardItemBanner.toDto() = SettingsMenuItemBannerDto(
    label = label,
    bannerType = SettingsMenuItemBannerType.valueOf(bannerType.name),
    actions = actions?.map { it.toDto() }
)

internal fun BCCardItemAction.toDto() = SettingsMenuItemActionDto(
    label = label,
    url = url,
    actionType = SettingsMenuItemAction.valueOf(actionType.name)
)
