/*
 * Converts the public notification model into the serializable DTO, passing its type and value
 * straight through.
 */
@file:JvmName("RemotePushNotificationDtoKt")

package at.privatra.sdk.bluecodesdk.rust.dtos

import at.privatra.sdk.bluecodesdk.public_.models.BCUiRemotePushNotification

internal fun BCUiRemotePushNotification.toDto() = RemotePushNotificationDto(notificationType, value)
