/*
 * Exposes the dialog model's fields to the fragment through getters. dialogModel is lateinit, so
 * it must be assigned before any getter runs; otherwise Kotlin throws
 * UninitializedPropertyAccessException.
 */
package at.privatra.sdk.bluecodesdk.features.dialog

import android.app.Application
import android.graphics.drawable.Drawable

import androidx.lifecycle.ViewModel

import at.privatra.sdk.bluecodesdk.business.models.BCUiDialogModel
import at.privatra.sdk.bluecodesdk.presentation.viewservices.ViewRequest
import at.privatra.sdk.bluecodesdk.presentation.viewservices.ViewRequestImpl
import at.privatra.sdk.bluecodesdk.presentation.viewservices.navigation.NavigationRequest

class BCUiDialogViewModel(context: Application) : ViewModel() {

    lateinit var dialogModel: BCUiDialogModel

    val navigationRequest: ViewRequest<NavigationRequest> = ViewRequestImpl()

    // The icon resource is not resolved into a drawable; always null
    fun getIcon(): Drawable? = dialogModel.iconRes?.let {
        null
    }

    fun getLimitIconSize(): Boolean {
        return dialogModel.limitIconSize
    }

    fun getTitle(): String? {
        return dialogModel.title
    }

    fun getMessage(): String? {
        return dialogModel.message
    }

    /**
     * A null action list becomes an empty list, so callers can iterate without a null check.
     */
    fun getButtons(): List<BCUiDialogModel.ActionModel> {
        return dialogModel.actions ?: emptyList()
    }

}
