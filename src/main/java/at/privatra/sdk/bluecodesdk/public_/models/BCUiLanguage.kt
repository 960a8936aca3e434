/*
 * Names the three UI languages; toBCLanguage needs each name in BCLanguage.
 */
package at.privatra.sdk.bluecodesdk.public_.models

enum class BCUiLanguage {
    EN,
    DE,
    IT,
}
