/*
 * Names three combined RSA and AES cipher configurations as internal constants.
 */
package at.privatra.sdk.token

internal enum class BCSecurityMode {
    RSA_ECB_PKCS1PADDING_AND_AES_EBC_PKCS7PADDING,

    RSA_ECB_OAEPPADDING_AND_AES_CBC_PKCS7PADDING,

    RSA_ECB_OAEPPADDING_AND_AES_GCM_NOPADDING
}
