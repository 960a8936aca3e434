/*
 * Exposes the fields of a dialog model to a view as read-only properties, turning the optional
 * icon resource into a tinted drawable through the application context and using an empty list
 * when there are no actions. dialogModel must be assigned before any getter runs, otherwise
 * reading the lateinit field throws.
 */
package at.privatra.sdk.ui.features.dialog

import android.app.Application
import android.graphics.drawable.Drawable
import androidx.lifecycle.ViewModel
import at.privatra.sdk.bluecodesdk.business.models.BCUiDialogModel
import at.privatra.sdk.ui.presentation.extensions.getDrawableWithTint
import at.privatra.sdk.ui.presentation.viewservices.ViewRequest
import at.privatra.sdk.ui.presentation.viewservices.ViewRequestImpl
import at.privatra.sdk.ui.presentation.viewservices.navigation.NavigationRequest

internal class BCUiDialogViewModel(private val context: Application) : ViewModel() {

    lateinit var dialogModel: BCUiDialogModel

    private val navigationRequests = ViewRequestImpl<NavigationRequest>()

    val limitIconSize
        get() = dialogModel.limitIconSize

    val title
        get() = dialogModel.title

    val message
        get() = dialogModel.message

    val buttons
        get() = dialogModel.actions ?: emptyList()

    /**
     * Null when the model has no icon resource; the tint resource is passed along as it stands.
     */
    val icon: Drawable?
        get() = dialogModel.iconRes?.let { context.getDrawableWithTint(it, dialogModel.iconTintColorRes) }

    val navigationRequest: ViewRequest<NavigationRequest>
        get() = navigationRequests
}
