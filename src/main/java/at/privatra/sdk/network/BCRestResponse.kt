/*
 * Holds an HTTP status code and message, with body and headers set after construction or passed
 * through the four-argument constructor.
 */
package at.privatra.sdk.network

class BCRestResponse(
  val responseCode: Int,
  val responseMessage: String?
) {

  var responseBody: String? = null
  var responseHeader: Map<String, List<String>>? = null

  constructor(
    responseCode: Int,
    responseMessage: String?,
    responseBody: String?,
    responseHeader: Map<String, List<String>>?
  ) : this(responseCode, responseMessage) {
    this.responseBody = responseBody
    this.responseHeader = responseHeader
  }

  /**
   * Returns null both when no headers are set and when the key is absent.
   */
  fun getResponseHeaderEntry(key: String): List<String>? {
    return responseHeader?.takeIf { it.containsKey(key) }?.get(key)
  }
}
