/*
 * Forwards a tapped row's index to the fragment's view model, which is read anew at each tap.
 */
package at.privatra.sdk.ui.features.genericchooser

/**
 * Passed to the chooser's adapter: a tapped row's index goes to the screen's view model.
 */
internal class ItemClickListener(private val fragment: GenericChooserFragmentImpl) : (Int) -> Unit {
    override fun invoke(index: Int) {
        fragment.viewModel.onSelected(index)
    }
}
