package at.privatra.sdk.ui.features.provider

import android.app.Activity

/** The activity the root screen runs in. */
internal class BCUiContextProviderImpl(override val activity: Activity?) : BCUiContextProvider
