/*
 * The activity is nullable, so each caller must handle the case where there is none.
 */
package at.privatra.sdk.ui.features.provider

import android.app.Activity

/**
 * Hands the older UI the activity it shows its dialogs in.
 */
interface BCUiContextProvider {
    val activity: Activity?
}
