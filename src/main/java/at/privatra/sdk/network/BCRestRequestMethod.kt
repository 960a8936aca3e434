/*
 * Each constant's value equals its name; only these four verbs exist.
 */
package at.privatra.sdk.network

/**
 * HTTP method of a [BCRestRequest]; [value] is the verb set as the connection's request method.
 */
enum class BCRestRequestMethod(val value: String) {
    GET("GET"),
    POST("POST"),
    PUT("PUT"),
    DELETE("DELETE")
}
