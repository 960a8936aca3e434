/*
 * Lists the unlock methods, each with a name string; the unknown entry has a null name.
 */
package at.privatra.sdk.token

enum class BCUnlockType(unlockTypeName: String?) {
    BCUnlockTypeUnknown(null),
    BCUnlockTypePin4("PIN4"),
    BCUnlockTypePin6("PIN6"),
    BCUnlockTypePin8("PIN8"),
    BCUnlockTypeTouchId("TouchID"),
    BCUnlockTypeFaceId("FaceID");

    val unlockTypeName: String?

    init {
        this.unlockTypeName = unlockTypeName
    }
}
