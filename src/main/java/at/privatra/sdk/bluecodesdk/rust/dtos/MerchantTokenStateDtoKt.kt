/*
 * Translates a BCMerchantTokenState into the internal MerchantTokenState enum.
 */
@file:JvmName("MerchantTokenStateDtoKt")

package at.privatra.sdk.bluecodesdk.rust.dtos

import at.privatra.sdk.token.BCMerchantTokenState

/**
 * This when has no else branch, so it must cover every source case; USER_CONFIRMED becomes
 * USER_APPROVED.
 */
internal fun BCMerchantTokenState.toDto(): MerchantTokenState = when (this) {
    BCMerchantTokenState.ACTIVE -> MerchantTokenState.ACTIVE
    BCMerchantTokenState.REVOKED -> MerchantTokenState.REVOKED
    BCMerchantTokenState.USER_CONFIRMED -> MerchantTokenState.USER_APPROVED
    BCMerchantTokenState.USER_DECLINED -> MerchantTokenState.USER_DECLINED
}
