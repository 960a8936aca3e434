/*
 * Message-less singleton BCUiError; its identity is its only data.
 */
package at.privatra.sdk.bluecodesdk.business.models

object BCUiMCommerceError : BCUiError()
