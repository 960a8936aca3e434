package at.privatra.sdk.bluecodesdk.public_.views.privatra

import at.privatra.sdk.bluecodesdk.features.privatra.BCUiPrivatraFragmentImpl
import at.privatra.sdk.bluecodesdk.public_.views.base.BCUiBaseFragment
import at.privatra.sdk.token.BCCardMenuSectionItem

/**
 * Fragment hosting the Privatra UI.
 */
abstract class BCUiPrivatraFragment : BCUiBaseFragment() {

    /** @suppress */
    abstract fun onBackPressed(): Boolean

    /**
     * The caller receives an instance of the internal implementation typed as this abstract class.
     * When additionalSettingItems is null, the default, no extra items are passed on, and the list
     * is handed over unchanged.
     */
    companion object {
        /**
         * Creates an instance of the [BCUiPrivatraFragment].
         * @param additionalSettingItems A list of additional settings items to be displayed on the Privatra Card Menu Page
         * @return An instance of [BCUiPrivatraFragment].
         */
        fun createInstance(
            additionalSettingItems: List<BCCardMenuSectionItem>? = null
        ): BCUiPrivatraFragment = BCUiPrivatraFragmentImpl.createInstance(
            additionalSettingItems
        )
    }
}
