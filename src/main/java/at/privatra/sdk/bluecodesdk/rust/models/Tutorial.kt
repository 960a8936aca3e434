package at.privatra.sdk.bluecodesdk.rust.models

import com.google.gson.annotations.SerializedName

/**
 * Internal class to hold the tutorial data.
 * @property paginationPrimaryColor the pagination primary color
 * @property paginationSecondaryColor the pagination secondary color
 * @property pages the pages
 */
data class Tutorial(

    @SerializedName("paginationPrimaryColor")
    val paginationPrimaryColor: String?,

    @SerializedName("paginationSecondaryColor")
    val paginationSecondaryColor: String?,

    @SerializedName("pages")
    val pages: List<TutorialPage>
) {
    companion object {
        private val emptyTutorial = Tutorial(
            paginationPrimaryColor = null,
            paginationSecondaryColor = null,
            pages = emptyList()
        )

        /**
         * Every read returns the same shared instance, with null colors and no pages. That is fine
         * while all fields stay read-only vals, so callers can never change it for each other.
         */
        val EMPTY: Tutorial get() = emptyTutorial
    }
}
