package at.privatra.sdk.bluecodesdk.public_.provider

import at.privatra.sdk.token.BCCardMenuSectionItem

import java.io.Serializable

/**
 * Extends Serializable. The returned items are added to the Settings screen, and null means there
 * are no custom items.
 */
public interface BCUiSettingsProvider : Serializable {

    /**
     * Returns additional items to show in the Settings screen.
     */
    public fun getCustomSettings(): List<BCCardMenuSectionItem>?
}
