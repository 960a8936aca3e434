/*
 * Holds a round button's title, tint, icon and click action; isHidden sits outside equals and
 * copy.
 */
package at.privatra.sdk.ui.features.pin

import com.jakewharton.rxrelay2.BehaviorRelay

/**
 * Model class for the circle button
 */
data class CircleButtonModel(
    val title: String? = null,
    val tint: Int?,
    val iconRes: Int? = null,
    val action: (() -> Unit)? = null
) {
    val isHidden: BehaviorRelay<Boolean> = BehaviorRelay.createDefault(false)
}
