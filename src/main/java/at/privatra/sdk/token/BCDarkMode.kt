package at.privatra.sdk.token

import android.content.Context

public object BCDarkMode {
    /**
     * Method that determines if dark mode is active
     *
     * @param context [Context] of the current view in which the method is used
     * @param appSupportsDarkMode Set to true, when the app supports Dark Mode
     * @param forceDarkMode Set to true to force-enable Dark Mode
     *
     * @return [Boolean] value of state isDarkMode
     */
    public fun isDarkMode(
        context: Context,
        appSupportsDarkMode: Boolean,
        forceDarkMode: Boolean,
    ): Boolean {
        // forceDarkMode wins over everything; without app support the result is light mode unless
        // forced.
        return when {
            forceDarkMode -> true
            appSupportsDarkMode -> context.isNightMode()
            else -> false
        }
    }
}
