package at.privatra.sdk.bluecodesdk.rust.dtos

import at.privatra.sdk.token.BCDomain

/**
 * Maps the token layer's BCDomain one-to-one onto the serializable DomainType.
 */
internal fun BCDomain.toDomainType(): DomainType = when (this) {
    BCDomain.BCE -> DomainType.BCE
    BCDomain.BCN -> DomainType.BCN
}
