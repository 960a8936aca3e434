/*
 * Lists the three severities a websocket notification can carry.
 */
package at.privatra.sdk.token

/**
 * Kind of a notification pushed over the websocket (payload `type`, matched upper-cased).
 */
enum class BCNotificationType {
    INFO,
    WARNING,
    ERROR,
}
