/*
 * Stores a card info view's message, button title and button action exactly as given; each may be
 * null.
 */
package at.privatra.sdk.ui.features.card.cardinfo

/**
 * What a card info view shows: a message and one button that runs the given action.
 */
class CardInfoViewModel(text: String?, buttonText: String?, action: (() -> Unit)?) {
    val message: String? = text
    val buttonTitle: String? = buttonText
    val buttonAction: (() -> Unit)? = action
}
