package at.privatra.sdk.ui.features.privatra

import at.privatra.sdk.token.BCCardMenuSectionItem
import at.privatra.sdk.ui.presentation.viewservices.navigation.BCUiNavigationHandler

/**
 * The `BCUiPrivatraFragment` displays the Privatra UI.
 */
abstract class BCUiPrivatraFragment: BCUiNavigationHandler() {

    companion object {
        /**
         * Factory method for creating an instance of [BCUiPrivatraFragment].
         *
         * @param additionalSettingItems a list of custom setting items which will be shown in the menu.
         */
        fun createInstance(additionalSettingItems: List<BCCardMenuSectionItem>? = null): BCUiPrivatraFragment {
            // The public type stays abstract so callers only get instances through this factory,
            // which puts the optional menu items into the fragment arguments.
            return BCUiPrivatraFragmentImpl.createInstance(additionalSettingItems)
        }
    }

    /**
     * Implementations of this method must return 'true', if they handled the system back button internally.
     * Otherwise implementations must return 'false' so the back button event moves up the Android view hierarchy.
     */
    abstract  fun onBackPressed(): Boolean
}
