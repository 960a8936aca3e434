/*
 * Sealed root of the web page kinds. It is Serializable, so values can go into Bundles or Intents.
 */
package at.privatra.sdk.bluecodesdk.business.models

import java.io.Serializable

internal sealed class WebPageType : Serializable
