/*
 * Two domain values, used as the receiver when resolving the base endpoint.
 */
package at.privatra.sdk.token

enum class BCDomain {
    BCE,
    BCN,
}
