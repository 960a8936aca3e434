/*
 * Describes one REST call: a path relative to the root URL, the method, headers, params and an
 * optional client certificate.
 */
package at.privatra.sdk.network

class BCRestRequest
@JvmOverloads
constructor(
  val url: String?,
  val method: BCRestRequestMethod,
  val headers: LinkedHashMap<String, String>?,
  val params: LinkedHashMap<String, Any?>?,
  val certificateSpec: BCRestRequestCertificateSpec? = null
)
