@file:JvmName("TutorialKt")

package at.privatra.sdk.bluecodesdk.rust.models

import at.privatra.sdk.bluecodesdk.rust.extenstions.toHexColorStringWithoutAlpha
import at.privatra.sdk.token.BCTutorial
import at.privatra.sdk.token.BCTutorialPage
import at.privatra.sdk.token.BCTutorialPageButton

/**
 * Transform BCTutorialPageButton to TutorialButton.
 */
fun BCTutorialPageButton.toModel() = TutorialButton(
    text = title,
    textColor = fontColor?.toHexColorStringWithoutAlpha(usePrefix = true),
    backgroundColor = backgroundColor?.toHexColorStringWithoutAlpha(usePrefix = true),
    url = url,
    action = action.value
)

/**
 * Transform BCTutorialPage to TutorialPage.
 */
fun BCTutorialPage.toModel() = TutorialPage(
    title = title,
    titleColor = titleColor?.toHexColorStringWithoutAlpha(usePrefix = true),
    body = message,
    bodyColor = fontColor?.toHexColorStringWithoutAlpha(usePrefix = true),
    imageUrl = imageUrl,
    primaryButton = primaryButton?.toModel(),
    secondaryButton = secondaryButton?.toModel()
)

/**
 * Transform BCTutorial to Tutorial.
 */
fun BCTutorial.toModel() = Tutorial(
    paginationPrimaryColor = paginationPrimaryColor?.toHexColorStringWithoutAlpha(usePrefix = true),
    paginationSecondaryColor = paginationSecondaryColor?.toHexColorStringWithoutAlpha(usePrefix = true),
    pages = pages.map { it.toModel() }
)
