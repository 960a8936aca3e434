package at.privatra.sdk.bluecodesdk.public_.provider

import java.io.Serializable

/**
 * Extends Serializable. Returning null means no custom image URL is supplied for the loading view.
 */
public interface BCUiLoadingViewProvider : Serializable {

    /**
     * At start of the Payment, [getLoadingImageUrl] is called to determine a URL to present in the [LoadingView] during regular loading
     */
    public fun getLoadingImageUrl(): String?
}
