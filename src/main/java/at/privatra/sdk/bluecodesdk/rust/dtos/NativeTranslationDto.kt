/*
 * Holds the localized UI strings that arrive from the bridge as JSON, with each property mapped
 * from its JSON key by Gson's SerializedName. Every property is nullable, so a missing key or a
 * JSON null simply leaves that text null. Only the two notification payment channel texts are
 * mandatory, and validate should run after deserialization to enforce that before they are used.
 * The remaining texts stay optional, so callers must handle null for them.
 */
package at.privatra.sdk.bluecodesdk.rust.dtos

import com.google.gson.annotations.SerializedName

/**
 * Native translation DTO received from the bridge
 */
data class NativeTranslationDto(
    @SerializedName("currencyDefault")
    val currencyDefault: String?,
    @SerializedName("commonButtonOk")
    val commonButtonOk: String?,
    @SerializedName("commonButtonCancel")
    val commonButtonCancel: String?,
    @SerializedName("commonButtonContinue")
    val commonButtonContinue: String?,
    @SerializedName("commonButtonSettings")
    val commonButtonSettings: String?,
    @SerializedName("permissionCameraTitle")
    val permissionCameraTitle: String?,
    @SerializedName("permissionCameraMessage")
    val permissionCameraMessage: String?,
    @SerializedName("permissionCameraDeniedTitle")
    val permissionCameraDeniedTitle: String?,
    @SerializedName("permissionCameraDeniedMessage")
    val permissionCameraDeniedMessage: String?,
    @SerializedName("scanviewTitle")
    val scanviewTitle: String?,
    @SerializedName("permissionNotificationMessage")
    val permissionNotificationMessage: String?,
    @SerializedName("permissionLocationMessage")
    val permissionLocationMessage: String?,
    @SerializedName("biometricsPromptTitle")
    val biometricsPromptTitle: String?,
    @SerializedName("biometricsPromptMessage")
    val biometricsPromptMessage: String?,
    @SerializedName("notificationPaymentChannelName")
    val notificationPaymentChannelName: String?,
    @SerializedName("notificationPaymentChannelDescription")
    val notificationPaymentChannelDescription: String?,
    @SerializedName("nfcPromptTitle")
    val nfcPromptTitle: String?,
    @SerializedName("nfcPromptMessage")
    val nfcPromptMessage: String?,
    @SerializedName("bottomsheetCloseButtonLabel")
    val bottomSheetCloseButtonLabel: String?,
    @SerializedName("bottomsheetBackButtonLabel")
    val bottomSheetBackButtonLabel: String?,
) {
    /**
     * Validates that all mandatory properties are non-null and non-blank.
     * Throws IllegalArgumentException for any invalid properties.
     */
    fun validate() {
        // require throws IllegalArgumentException carrying the lambda's message. Because the
        // checks run in order, a DTO with both channel texts missing reports only this first
        // failure. A whitespace-only value such as "  " counts as blank and fails.
        require(!notificationPaymentChannelName.isNullOrBlank()) {
            "NotificationPaymentChannelName is required. Value received from bridge is null or blank."
        }

        // Reached only when the channel name passed. An empty string fails here, while a padded
        // value such as " x " passes unchanged, since nothing is trimmed.
        require(!notificationPaymentChannelDescription.isNullOrBlank()) {
            "notificationPaymentChannelDescription is required. Value received from bridge is null or blank."
        }
    }
}
