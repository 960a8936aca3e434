package at.privatra.sdk.bluecodesdk.public_.provider

import androidx.fragment.app.Fragment

import java.io.Serializable

/**
 * Extends Serializable, so an implementation must hold only serializable state to be passed along
 * with the SDK's configuration. Both fragments are nullable; null means nothing is inserted.
 */
public interface BCUiCustomLayoutProvider : Serializable {

    /**
     * You can insert [customHeader] into the [CashierQrScreen] to display additional information to the user such
     * as information about a new feature or service.
     */
    public val customHeader: Fragment?

    /**
     * You can insert [customFooter] into the [CashierQrScreen] to display additional information to the user such
     * as information about a new feature, service or offer.
     */
    public val customFooter: Fragment?
}
