package at.privatra.sdk.ui.features.genericchooser

import at.privatra.sdk.ui.business.models.GenericChooserModel
import at.privatra.sdk.bluecodesdk.public_.views.base.BCUiBaseFragment

/** This can be used to present a generic chooser with a title together with a list of items.
 *  Use [at.privatra.sdk.ui.features.genericchooser.GenericChooserFragment.update] to update the item list afterwards. */
abstract class GenericChooserFragment : BCUiBaseFragment() {

    /** Updates the current item list (e.g after some service callback)
     *  @param items A list of items
     */
    abstract fun update(items: List<GenericChooserModel>?)

    /**
     * Internal factory so SDK code can build the chooser without exposing the implementation
     * class.
     */
    internal companion object {
        /** Use this to create a generic chooser instance
         *  @param title The main title
         *  @param items A list of items
         */
        fun createInstance(title: String, items: List<GenericChooserModel>?) =
            GenericChooserFragmentImpl.createInstance(title, items)
    }
}
