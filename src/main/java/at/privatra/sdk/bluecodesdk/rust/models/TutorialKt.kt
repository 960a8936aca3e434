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
    textColor = fontColor?.toHexColorStringWithoutAlpha(includeHashSign = true),
    backgroundColor = backgroundColor?.toHexColorStringWithoutAlpha(includeHashSign = true),
    url = url,
    action = action.value
)

/**
 * Transform BCTutorialPage to TutorialPage.
 */
fun BCTutorialPage.toModel() = TutorialPage(
    title = title,
    titleColor = titleColor?.toHexColorStringWithoutAlpha(includeHashSign = true),
    body = message,
    bodyColor = fontColor?.toHexColorStringWithoutAlpha(includeHashSign = true),
    imageUrl = imageUrl,
    primaryButton = primaryButton?.toModel(),
    secondaryButton = secondaryButton?.toModel()
)

/**
 * Transform BCTutorial to Tutorial.
 */
fun BCTutorial.toModel() = Tutorial(
    paginationPrimaryColor = paginationPrimaryColor?.toHexColorStringWithoutAlpha(includeHashSign = true),
    paginationSecondaryColor = paginationSecondaryColor?.toHexColorStringWithoutAlpha(includeHashSign = true),
    pages = pages.map { it.toModel() }
)
