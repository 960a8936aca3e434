/*
 * Gson writes the upper-case name and reads either the upper-case or lower-case form into the same
 * constant; any other spelling matches no constant.
 */
package at.privatra.sdk.token

import com.google.gson.annotations.SerializedName

/**
 * NFC payment state of a card (card field `nfc_state`); SETUP means NFC is not set up yet.
 */
enum class BCNfcStates {
    @SerializedName(value = "SETUP", alternate = ["setup"]) SETUP,
    @SerializedName(value = "ACTIVE", alternate = ["active"]) ACTIVE,
    @SerializedName(value = "INACTIVE", alternate = ["inactive"]) INACTIVE,
}
