/*
 * Keeps the locale and the follow-system flag in two independent fields. persistLocale and
 * setFollowSystemLocale overwrite them, and the getters return whatever was last set.
 */
package at.privatra.sdk.bluecodesdk.libraries.com.yariksoffice.lingver.store

import java.util.Locale

/**
 * A regular implementation of [LingverLocaleStore] which does not provide actual persisting of the locale
 * but rather only keeps its values in the memory.
 */
internal class LingverInMemoryLocaleStore : LingverLocaleStore {

    /**
     * Starts from the JVM default locale at construction; later changes to the default are not
     * picked up here.
     */
    private var currentLocale: Locale = Locale.getDefault()
    /**
     * Defaults to false, so the stored locale wins until told to follow the system.
     */
    private var followingSystemLocale: Boolean = false

    override fun getLocale() = currentLocale

    override fun persistLocale(locale: Locale) {
        // Storing a locale leaves followingSystemLocale unchanged, so a caller must clear that
        // flag separately.
        this.currentLocale = locale
    }

    override fun isFollowingSystemLocale() = followingSystemLocale

    override fun setFollowSystemLocale(value: Boolean) {
        this.followingSystemLocale = value
    }
}
