/*
 * Contract for keeping the chosen locale and whether to follow the system locale; each getter
 * returns what the matching setter last stored.
 */
package at.privatra.sdk.bluecodesdk.libraries.com.yariksoffice.lingver.store

import java.util.Locale

/**
 * Source of the locale and of the follow-system flag; the in-memory implementation forgets both
 * when the process ends.
 */
internal interface LingverLocaleStore {
    fun getLocale(): Locale

    fun isFollowingSystemLocale(): Boolean

    fun persistLocale(locale: Locale)

    fun setFollowSystemLocale(value: Boolean)
}
