/*
 * Holds the chooser state that outlives view recreation: the title, whether the arguments are
 * applied, and the items in a relay that starts empty and replays the latest list. A selection is
 * posted to the notification repository as an event carrying its index.
 */
package at.privatra.sdk.ui.features.genericchooser

import androidx.lifecycle.ViewModel
import at.privatra.sdk.ui.business.models.GenericChooserModel
import at.privatra.sdk.ui.business.notification.NotificationRepository
import com.jakewharton.rxrelay2.BehaviorRelay

internal class GenericChooserViewModel(
    private val notificationRepository: NotificationRepository
) : ViewModel() {

    var title: String? = null

    /** Set once the fragment's argument list is in items; a later update is not overwritten. */
    var argumentsApplied = false

    val items: BehaviorRelay<List<GenericChooserModel>> = BehaviorRelay.createDefault(listOf())

    fun onSelected(index: Int) {
        notificationRepository.post(GenericChooserViewEventOnSelected(index))
    }

    fun update(items: List<GenericChooserModel>?) {
        // Null becomes an empty list, which the fragment shows as the loading state.
        this.items.accept(items ?: emptyList())
    }
}
