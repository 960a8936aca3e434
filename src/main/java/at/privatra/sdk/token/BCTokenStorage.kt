package at.privatra.sdk.token

interface BCTokenStorage {
    fun putString(key: String, value: String?)
    fun putStrings(keyValuePairs: List<Pair<String, String>>)
    /**
     * defValue (which may be null) is returned when the key is absent.
     */
    fun getString(key: String, defValue: String?): String?
    fun remove(key: String)
    fun containsKey(key: String): Boolean
    fun getKeys(): List<String>
    fun clear()
}
