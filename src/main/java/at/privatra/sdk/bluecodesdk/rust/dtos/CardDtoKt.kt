/*
 * Maps SDK token objects (card state, barcode, card) into the serializable DTOs. BCCard.toDto
 * turns missing strings into empty ones and missing barcodes into placeholder objects, so
 * CardDto's non-null fields always get a value. JvmName fixes the Java-visible class name to
 * CardDtoKt.
 */
@file:JvmName("CardDtoKt")

package at.privatra.sdk.bluecodesdk.rust.dtos

import at.privatra.sdk.bluecodesdk.utils.tryOrNull
import at.privatra.sdk.core.BCDateTimeUtil
import at.privatra.sdk.token.BCBarcode
import at.privatra.sdk.token.BCCard
import at.privatra.sdk.token.BCCardState
import java.util.TimeZone

/**
 * There is no else branch, so every BCCardState value must have its own mapping here.
 */
internal fun BCCardState.toDto(): CardState = when (this) {
    BCCardState.ACTIVE -> CardState.ACTIVE
    BCCardState.DELETED -> CardState.DELETED
    BCCardState.ONBOARDING -> CardState.ONBOARDING
    BCCardState.PREVIEW -> CardState.PREVIEW
    BCCardState.SUSPENDED -> CardState.SUSPENDED
}

/**
 * The shared formatter gets its time zone set to UTC before parsing. A null validUtil or a failed
 * parse (caught by tryOrNull) leaves validUntilMs null.
 */
internal fun BCBarcode.toDto(cardId: String): BarcodeDto = BarcodeDto(
    cardId = cardId,
    long = this.onlineLongCode,
    short = this.shortCode,
    portalUrl = this.portalUrl,
    validUntilMs = this.validUtil?.let { tryOrNull { BCDateTimeUtil.DATE_FORMAT_SHORT_UTC.also { it.timeZone = TimeZone.getTimeZone("UTC") }.parse(it)?.time } },
    codeType = this.codeType
)

/**
 * A null barcode or apBarcode is replaced by a BarcodeDto that has only the card's reference and
 * null for every other field. The issuer takes name, country and logoUrl, with its other two
 * fields set to null.
 */
internal fun BCCard.toDto(
    barcode: BarcodeDto?,
    apBarcode: BarcodeDto?,
): CardDto = CardDto(
    cardId = this.reference,
    contractId = this.contractId,
    onboardingPortalUrl = this.onboardingPortalUrl ?: "",
    displayName = this.displayName ?: "",
    showLogo = this.isShowPrivatraLogo,
    codeColor = this.barcodeColor,
    state = this.state.toDto(),
    issuer = IssuerDto(this.name, this.country, null, null, this.logoUrl),
    overlay = this.overlay?.toDto(),
    barcode = barcode ?: BarcodeDto(this.reference, null, null, null, null, null),
    apBarcode = apBarcode ?: BarcodeDto(this.reference, null, null, null, null, null),
    timestamp = this.timeStamp,
    isApBarcodeEnabled = this.isApBarcodeEnabled,
    isNfcPaymentSupported = this.isNfcPaymentSupported,
    nfcState = this.nfcState,
    isSddContract = this.isSddContract,
    isDmsPaymentSupported = this.isDmsPaymentSupported,
    isPrepaid = this.isPrepaid,
)
