/*
 * Converts a BCCard to a payable account (a null displayName gives an empty title), then reduces
 * an account to a chooser model of title and image.
 */
package at.privatra.sdk.bluecodesdk.public_.models

import at.privatra.sdk.bluecodesdk.business.models.GenericChooserModel
import at.privatra.sdk.token.BCCard

internal fun BCCard.toPayableAccount(): BCUiPayableAccount {
    return BCUiPayableAccount(
        this.displayName ?: "",
        this.logoHeaderUrl,
        this.id,
    )
}

internal fun BCUiPayableAccount.toGenericChooserModel(): GenericChooserModel {
    return GenericChooserModel(
        title,
        imageUrl,
    )
}
