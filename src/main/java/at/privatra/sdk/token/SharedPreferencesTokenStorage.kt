/*
 * Stores BCTokenStorage strings in one private SharedPreferences file, and runs each write inside
 * an edit block that applies the changes when the block ends.
 */
package at.privatra.sdk.token

import android.content.Context
import android.content.SharedPreferences
import androidx.core.content.edit

private class SharedPreferencesTokenStorage(context: Context) : BCTokenStorage {
    private val preferences: SharedPreferences = context.getSharedPreferences(
        "at.privatra.sdk.token.BCTokenSharedPreferences",
        Context.MODE_PRIVATE
    )

    override fun getString(key: String, defaultValue: String?): String? =
        preferences.getString(key, defaultValue)

    override fun putString(key: String, value: String?) {
        preferences.edit {
            putString(key, value)
        }
    }

    /**
     * All pairs go through one editor, so they are saved together in a single apply instead of one
     * apply per key.
     */
    override fun putStrings(keyValuePairs: List<Pair<String, String>>) {
        preferences.edit {
            keyValuePairs.forEach {
                putString(it.first, it.second)
            }
        }
    }

    override fun remove(key: String) {
        preferences.edit {
            remove(key)
        }
    }

    override fun containsKey(key: String): Boolean = preferences.contains(key)

    /**
     * Returns a copy of the current key names, including keys whose stored values are not strings.
     */
    override fun getKeys(): List<String> {
        return preferences.all.keys.toList()
    }

    override fun clear() {
        preferences.edit {
            clear()
        }
    }
}
