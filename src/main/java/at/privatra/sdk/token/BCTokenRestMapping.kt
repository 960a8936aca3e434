/*
 * Converts the token DTOs from the REST layer into the SDK's model types for card menus, limits,
 * tutorials and overlays. Card menus convert top down: menu, then sections, then items, then each
 * item's layout, banner and actions. A banner, layout or action that lacks a required label or
 * resolved type becomes null and is left out of its list, so the rest still converts. Enum DTOs
 * map by constant name with valueOf, and color strings become color ints, or null when they do not
 * parse.
 */
@file:Suppress("EXPOSED_PARAMETER_TYPE", "EXPOSED_RECEIVER_TYPE", "EXPOSED_PROPERTY_TYPE", "EXPOSED_FUNCTION_RETURN_TYPE")

package at.privatra.sdk.token

import android.graphics.Color
import at.privatra.sdk.bluecodesdk.utils.tryOrNull
import java.util.LinkedList

// Card Menu

private fun BCTokenDtoCardItemBanner.toCardItemBannerType(): BCCardItemBannerType? =
    bannerType?.let { BCCardItemBannerType.fromValue(it) }

private fun BCTokenDtoCardItemAction.toCardItemActionType(): BCCardItemActionType? =
    actionType?.let { BCCardItemActionType.fromValue(it) }

fun BCTokenDtoCardItemAction.toBCCardItemAction(): BCCardItemAction? {
    val dtoActionType = tryOrNull { this.toCardItemActionType() }

    // An action needs both a label and a resolved type; url is passed through and may be null.
    if (label == null || dtoActionType == null) {
        return null
    }

    return BCCardItemAction(
        label,
        url,
        dtoActionType
    )
}

fun BCTokenDtoCardItemBanner.toBCCardItemBanner(): BCCardItemBanner? {
    val dtoBannerType = tryOrNull { this.toCardItemBannerType() }

    if (label == null || dtoBannerType == null) {
        return null
    }

    var actions: ArrayList<BCCardItemAction>? = null

    // A null DTO list stays null. A list whose actions are all dropped becomes empty, so callers
    // can tell an absent list from a filtered one.
    if (this.actions != null) {
        actions = ArrayList()
        for (cardAction in this.actions) {
            val mappedAction = cardAction.toBCCardItemAction()
            if (mappedAction != null) {
                actions.add(mappedAction)
            }
        }
    }

    return BCCardItemBanner(
        label,
        dtoBannerType,
        actions
    )
}

fun BCTokenDtoCardItemLayout.toBCCardItemLayout(): BCCardItemLayout? {

    // Both labels are required, but the layout type is optional and may resolve to null.
    if (descriptionLabel == null || valueLabel == null) {
        return null
    }

    val dtoLayoutType = layoutType?.let { BCCardItemLayoutType.fromValue(it) }

    var actions: ArrayList<BCCardItemAction>? = null

    if (this.actions != null) {
        actions = ArrayList()
        for (cardAction in this.actions) {
            val mappedAction = cardAction.toBCCardItemAction()
            if (mappedAction != null) {
                actions.add(mappedAction)
            }
        }
    }

    return BCCardItemLayout(
        descriptionLabel,
        valueLabel,
        dtoLayoutType,
        actions
    )
}

fun BCTokenDtoCardMenu.toBCCardMenu(): BCCardMenu {

    // The wallet section takes its id from privatraId, and card sections take it from contractId.
    val wallet = if (walletSection != null) walletSection.toBCCardMenuSection(true) else null

    var cardSections: ArrayList<BCCardMenuSection>? = null

    // Sections keep the DTO order, each converted with isWallet false; a null list stays null
    // rather than empty.
    if (cardSection != null) {
        cardSections = ArrayList(cardSection.size)

        cardSection.mapTo(cardSections) { it.toBCCardMenuSection(false) }
    }

    return BCCardMenu(wallet, cardSections)
}

fun BCTokenDtoCardMenuSection.toBCCardMenuSection(isWallet: Boolean): BCCardMenuSection {
    var contractId: String? = null

    if (isWallet) {
        contractId = privatraId
    } else {
        contractId = this.contractId
    }

    val items = LinkedList<BCCardMenuSectionItem>()

    // Items follow itemsOrder and are looked up by key in the items map. For example, itemsOrder
    // ["b","x","a"] with items {a,b,c} gives b then a: keys without an entry are skipped, and
    // unlisted items are never included. A null itemsOrder gives an empty list.
    if (itemsOrder != null) {
        for (s in itemsOrder) {
            val menuItem = this.items?.get(s)?.toBCCardMenuSectionItem()
            if (menuItem != null) {
                items.add(menuItem)
            }
        }
    }

    return BCCardMenuSection(
        contractId,
        label,
        this.iconUrl,
        items
    )
}

fun BCTokenDtoCardMenuSectionItem.toBCCardMenuSectionItem(): BCCardMenuSectionItem {

    val menuItemType: BCCardMenuItemType;

    // A null, empty or whitespace-only URL makes an INFO item; any other text makes a URL item.
    if ((this.menuItemUrl).isNullOrBlank()) {
        // info item without URL
        menuItemType = BCCardMenuItemType.INFO;
    } else {
        // info item with URL to navigate to
        menuItemType = BCCardMenuItemType.URL;
    }

    return BCCardMenuSectionItem(
        itemId,
        this.layout?.toBCCardItemLayout(),
        this.banner?.toBCCardItemBanner(),
        this.iconUrl,
        this.iconUrl,
        this.menuItemUrl,
        label,
        value,
        menuItemType,
    )
}

// Limits

fun BCTokenDtoLimit.toBCLimit(): BCLimit =
    BCLimit(
        value?.toBCLimitValue(),
        velocity?.toBCLimitVelocity(),
        perTx
    )

fun BCTokenDtoLimitValue.toBCLimitValue(): BCLimitValue =
    BCLimitValue(
        p1w,
        p1d,
        p4d,
        p10d
    )

fun BCTokenDtoLimitVelocity.toBCLimitVelocity(): BCLimitVelocity =
    BCLimitVelocity(
        p1h,
        p1d
    )

// Tutorial

fun BCTokenDtoTutorial.toBCTutorial(): BCTutorial {

    val pages = LinkedList<BCTutorialPage>()
    // Pages are converted one by one and keep their order.
    this.pages.forEach { pages.add(it.toBCTutorialPage()) }

    return BCTutorial(
        pages,
        this.paginationPrimaryColor?.toColorInt(),
        this.paginationSecondaryColor?.toColorInt()
    )
}

/**
 * The DTO and model enums must share constant names, because valueOf throws
 * IllegalArgumentException for a name that is not present.
 */
fun BCTokenDtoTutorialButtonAction.toBCTutorialButtonAction(): BCTutorialButtonAction =
    BCTutorialButtonAction.valueOf(this.name)

fun BCTokenDtoTutorialPage.toBCTutorialPage(): BCTutorialPage =
    BCTutorialPage(
        this.title,
        this.titleColor?.toColorInt(),
        this.message,
        this.imageUrl,
        this.fontColor?.toColorInt(),
        this.primaryButton?.toBCTutorialPageButton(),
        this.secondaryButton?.toBCTutorialPageButton(),
    )

fun BCTokenDtoTutorialPageButton.toBCTutorialPageButton(): BCTutorialPageButton =
    BCTutorialPageButton(
        this.title,
        this.backgroundColor?.toColorInt(),
        this.fontColor?.toColorInt(),
        this.url,
        this.action.toBCTutorialButtonAction(),
    )

/**
 * Color.parseColor accepts "#RRGGBB", "#AARRGGBB" and a set of color names. For example, "#FF0000"
 * gives opaque red, while an unknown string throws and is turned into null here.
 */
fun String.toColorInt(): Int? =
    try {
        Color.parseColor(this)
    } catch (illegalArgumentException: IllegalArgumentException) {
        null
    }

// Overlay

fun BCTokenDtoOverlay.toBCOverlay(): BCOverlay {
    // A BLOCKER overlay set to ICON is switched to IMMEDIATE, so it is never shown only as an
    // icon. Every other combination passes through unchanged, including a null strategy or type.
    val displayStrategy = if (this.type == BCTokenDtoOverlayType.BLOCKER && this.displayStrategy == BCTokenDtoOverlayDisplayStrategy.ICON) BCTokenDtoOverlayDisplayStrategy.IMMEDIATE else this.displayStrategy
    return BCOverlay(
        title,
        body,
        displayStrategy?.toBCOverlayDisplayStrategy(),
        displayStrategyAppearanceDelay,
        type?.toBCOverlayType(),
        primaryButton?.toBCOverlayButton(),
        secondaryButton?.toBCOverlayButton(),
        workflow?.toBCOverlayWorkflowType()
    )
}

/**
 * Maps by constant name, so both enums must declare the same names.
 */
fun BCTokenDtoOverlayAction.toBCOverlayAction(): BCOverlayAction =
    BCOverlayAction.valueOf(name)

fun BCTokenDtoOverlayButton.toBCOverlayButton(): BCOverlayButton =
    BCOverlayButton(
        label,
        action?.toBCOverlayAction(),
        url,
        target?.toBCOverlayTarget(),
    )

fun BCTokenDtoOverlayDisplayStrategy.toBCOverlayDisplayStrategy(): BCOverlayDisplayStrategy =
    BCOverlayDisplayStrategy.valueOf(name)

fun BCTokenDtoOverlayTarget.toBCOverlayTarget(): BCOverlayTarget =
    BCOverlayTarget.valueOf(name)

fun BCTokenDtoOverlayType.toBCOverlayType(): BCOverlayType =
    BCOverlayType.valueOf(name)

fun BCTokenDtoOverlayWorkflowType.toBCOverlayWorkflowType(): BCOverlayWorkflowType =
    BCOverlayWorkflowType.valueOf(name)
