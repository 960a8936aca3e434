/*
 * Parcelable push notification made of a type string and an optional value; fromJson parses a JSON
 * string into one and may return null.
 */
package at.privatra.sdk.bluecodesdk.public_.models

import android.os.Parcelable

import at.privatra.sdk.bluecodesdk.rust.extenstions.tryFromJsonToClass
import kotlinx.parcelize.Parcelize

@Parcelize
data class BCUiRemotePushNotification(
    val notificationType: String,
    val value: String?
) : Parcelable {
    companion object {

        internal fun fromJson(json: String): BCUiRemotePushNotification? =
            json.tryFromJsonToClass(BCUiRemotePushNotification::class.java)
    }
}
