/*
 * Acknowledgement choices, each carrying the string value it stands for.
 */
package at.privatra.sdk.token

enum class BCAcknowledgeType(val value: String) {

    OK("ok"),
    CANCEL("cancel")
}
