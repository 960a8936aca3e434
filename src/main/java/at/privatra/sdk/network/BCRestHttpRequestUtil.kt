/*
 * Runs HTTPS requests on a shared cached thread pool and blocks the caller until each one
 * finishes. runRequest submits executeRequest as a task and stores its future under the request
 * URL, so cancelRequest can interrupt it; it then waits up to four minutes for the result.
 * executeRequest builds the URL and connection for each HTTP method and writes an optional JSON
 * body. It then turns the status, headers and body into a BCRestResponse, reading the body through
 * readFully. The pending map lives in the companion object, so all instances share it, and every
 * access synchronizes on the map itself.
 */
package at.privatra.sdk.network

import java.io.BufferedWriter
import java.io.IOException
import java.io.InputStream
import java.io.OutputStreamWriter
import java.io.UnsupportedEncodingException
import java.net.URL
import java.net.URLEncoder
import java.util.concurrent.Callable
import java.util.concurrent.Executors
import java.util.concurrent.Future
import java.util.concurrent.TimeUnit
import javax.net.ssl.HttpsURLConnection
import org.json.JSONObject

internal class BCRestHttpRequestUtil {

  companion object {

    /**
     * Cached pool: idle threads are reused and new ones are created on demand, so concurrent
     * requests are not queued behind each other.
     */
    private val executor = Executors.newCachedThreadPool(Executors.defaultThreadFactory())
    /**
     * Keeps one future per request URL, so a later request with the same URL replaces the stored
     * entry.
     */
    private val pendingRequests = HashMap<String?, Future<BCRestResponse?>>()

    /**
     * Joins params as key=value pairs separated by &, in map insertion order, URL-encoding both
     * sides as UTF-8. A null value gives an empty value, so {a=1, b=null} becomes a=1&b=. A null
     * or empty map yields an empty string.
     */
    @Throws(UnsupportedEncodingException::class)
    private fun buildQueryString(params: LinkedHashMap<String, Any?>?): String {
      val stringBuilder = StringBuilder()
      var first = true
      params?.entries?.forEach { entry ->
        val key = entry.key
        val value = entry.value
        if (first) {
          first = false
        } else {
          stringBuilder.append("&")
        }
        stringBuilder.append(URLEncoder.encode(key, "UTF-8"))
        stringBuilder.append("=")
        if (value == null) {
          stringBuilder.append("")
        } else {
          stringBuilder.append(URLEncoder.encode(value.toString(), "UTF-8"))
        }
      }
      return stringBuilder.toString()
    }

    /**
     * Reads until the stream ends or 2 MiB have been read, whichever comes first, and returns
     * exactly the bytes read. It fills 8 KiB chunks and trims only the last partial one. Chunks
     * are concatenated only when more than one was read.
     */
    @Throws(IOException::class)
    private fun readFully(inputStream: InputStream?): ByteArray {
      val DEFAULT_BUFFER_SIZE = 8 * 1024
      val MAX_BUFFER_SIZE = 2 * 1024 * 1024
      val MAX_ARRAY_SIZE = Integer.MAX_VALUE - 8

      // capacity is the remaining byte budget; every read is clamped to it, so the total never
      // exceeds MAX_BUFFER_SIZE and the outer loop stops once it reaches zero.
      var capacity = MAX_BUFFER_SIZE

      var buffer: ByteArray? = null
      var bufferList: ArrayList<ByteArray>? = null

      var capacitySum = 0

      var bytesRead: Int
      do {
        val chunkSize = Math.min(capacity, DEFAULT_BUFFER_SIZE)

        var pos = 0
        val data = ByteArray(chunkSize)
        // Fills the chunk until it is full, where a zero-length read returns 0, or until the
        // stream ends with -1. Example: a 20000-byte body yields chunks of 8192, 8192 and 3616
        // bytes, and the last chunk ends with -1, which stops the outer loop.
        while (inputStream!!.read(data, pos, Math.min(chunkSize - pos, capacity))
            .also { bytesRead = it } > 0
        ) {
          capacity -= bytesRead
          pos += bytesRead
        }
        if (pos > 0) {
          if (MAX_ARRAY_SIZE - capacitySum < pos) {
            throw OutOfMemoryError("Required array size too large")
          }
          // Only a short final chunk is copied; full chunks are stored as they are.
          val chunk = if (pos < chunkSize) data.copyOfRange(0, pos) else data
          capacitySum += pos
          if (buffer == null) {
            buffer = chunk
          } else {
            if (bufferList == null) {
              bufferList = ArrayList()
              bufferList.add(buffer)
            }
            bufferList.add(chunk)
          }
        }
      } while (bytesRead >= 0 && capacity > 0)

      // With a single chunk it is returned directly, and with no data at all an empty array comes
      // back.
      if (bufferList == null) {
        if (buffer == null) {
          return ByteArray(0)
        } else {
          return if (buffer.size == capacitySum) buffer else buffer.copyOf(capacitySum)
        }
      }
      val result: ByteArray = ByteArray(capacitySum)
      var startPos = 0

      for (chunk in bufferList) {
        // capacitySum counts down the bytes still to copy, so no copy runs past the end of result.
        val count = Math.min(chunk.size, capacitySum)
        System.arraycopy(chunk, 0, result, startPos, count)
        startPos += count
        capacitySum -= count
      }

      return result
    }
  }

  private val sslSocketFactory = BCRestSSLSocketFactory()

  /**
   * Cancels, with interruption, the future stored for this request's URL and drops it; if no
   * request with that URL is pending, nothing happens.
   */
  fun cancelRequest(request: BCRestRequest) {
    val url = request.url
    synchronized(pendingRequests) {
      if (pendingRequests.containsKey(url)) {
        val future = pendingRequests[url]
        future!!.cancel(true)
        pendingRequests.remove(url)
        BCLog.d("BCRestHttpRequestUtil", "request canceled: $url")
      }
    }
  }

  /**
   * Blocks the calling thread for up to 240000 ms while the task runs. Task failures arrive
   * wrapped by Future.get, and a BCRestHttpRequestException thrown by executeRequest is rethrown
   * unchanged.
   */
  @Throws(BCRestHttpRequestException::class)
  fun runRequest(
    request: BCRestRequest,
    rootUrl: String,
    isSecure: Boolean,
    useBodyParams: Boolean
  ): BCRestResponse {
    synchronized(pendingRequests) {
      pendingRequests[request.url] = executor.submit(
        Callable {
          executeRequest(request,
            rootUrl, isSecure, useBodyParams)
        })
    }
    var response: BCRestResponse
    try {
      response = synchronized(pendingRequests) { pendingRequests[request.url] }!!
        .get(240000, TimeUnit.MILLISECONDS)!!
    } catch (e: Exception) {
      // Unwraps the exception thrown inside the task. Any other failure, such as a timeout or a
      // cancellation, is reported with its own message.
      val cause = e.cause
      throw if (cause is BCRestHttpRequestException) cause else BCRestHttpRequestException(e.message)
    }
    synchronized(pendingRequests) { pendingRequests.remove(request.url) }
    return response
  }

  /**
   * Runs on an executor thread. usingSSL only decides whether the socket factory carrying the
   * request's client certificate is installed. The connection is always cast to
   * HttpsURLConnection, so a non-HTTPS URL fails the cast before urlConnection is set and is
   * reported with the exception message.
   */
  @Throws(BCRestHttpRequestException::class)
  private fun executeRequest(
    request: BCRestRequest,
    rootUrl: String,
    usingSSL: Boolean,
    useBodyParams: Boolean
  ): BCRestResponse {
    var urlConnection: HttpsURLConnection? = null
    try {
      var url: URL?
      if (request.url != null) {
        // Joins root and path with '/', skipping blank parts: root 'r' and path 'p' give 'r/p',
        // and a blank path gives just 'r'.
        val urlParts = listOf(rootUrl, request.url!!)
            .filterNot { it.isBlank() }
        val urlString = urlParts.joinToString("/")
        url = URL(urlString)
      } else {
        url = URL(rootUrl)
      }

      // dataStr is used only in the log line below.
      var dataStr: String? = "{}"
      if (request.params != null) {
        dataStr = request.params.toString()
      }
      when (request.method) {
        BCRestRequestMethod.DELETE -> {
          urlConnection = url.openConnection() as HttpsURLConnection

          request.headers?.entries?.forEach { entry ->
            urlConnection.addRequestProperty(entry.key, entry.value)
          }

          if (usingSSL) {
            urlConnection.sslSocketFactory =
              sslSocketFactory.getSSLSocketFactory(request.certificateSpec)
          }

          // DELETE sends neither body nor params; only the headers and this content type are set.
          urlConnection.setRequestProperty(
            "Content-Type", "application/x-www-form-urlencoded")
          urlConnection.requestMethod = request.method.value
        }
        BCRestRequestMethod.GET -> {
          // GET always carries params in the query string, whatever useBodyParams is.
          if (request.params != null) {
            val paramStr = buildQueryString(request.params)
            url = URL("$url?$paramStr")
          }

          urlConnection = url.openConnection() as HttpsURLConnection

          request.headers?.entries?.forEach { entry ->
            urlConnection.addRequestProperty(entry.key, entry.value)
          }

          if (usingSSL) {
            urlConnection.sslSocketFactory =
              sslSocketFactory.getSSLSocketFactory(request.certificateSpec)
          }

          urlConnection.setRequestProperty("Accept-Charset", "UTF-8")
          urlConnection.requestMethod = request.method.value
        }
        BCRestRequestMethod.POST, BCRestRequestMethod.PUT -> {
          // Without useBodyParams, POST and PUT send params in the query string with no body; with
          // it, params go into a JSON body instead.
          if (!useBodyParams && request.params != null) {
            val paramStr = buildQueryString(request.params)
            url = URL("$url?$paramStr")
          }

          urlConnection = url.openConnection() as HttpsURLConnection

          request.headers?.entries?.forEach { entry ->
            urlConnection.addRequestProperty(entry.key, entry.value)
          }

          if (usingSSL) {
            urlConnection.sslSocketFactory =
              sslSocketFactory.getSSLSocketFactory(request.certificateSpec)
          }

          urlConnection.setRequestProperty("Content-Type", "application/json; charset=UTF-8")
          urlConnection.requestMethod = request.method.value
          urlConnection.doInput = true
          urlConnection.doOutput = true

          // Getting the output stream opens the connection, so for a request with a body the later
          // connect() call has no further effect.
          if (useBodyParams && request.params != null) {
            val bodyJson = JSONObject(request.params)
            val os = urlConnection.outputStream
            val writer = BufferedWriter(OutputStreamWriter(os, "UTF-8"))
            writer.write(bodyJson.toString())
            writer.flush()
            writer.close()
            os.close()
          }
        }
      }

      BCLog.d(
          "BCRestHttpRequestUtil",
          "API Request to ${request.method} $url with data $dataStr")
      if (request.headers != null) {
        BCLog.d("BCRestHttpRequestUtil", "and header: ${request.headers}")
      }
      urlConnection.connect()

      var apiResponse: BCRestResponse =
        BCRestResponse(urlConnection.responseCode, urlConnection.responseMessage)

      BCLog.d("BCRestHttpRequestUtil", "API Response with code: ${urlConnection.responseCode}")
      if (urlConnection.headerFields != null) {
        BCLog.d("BCRestHttpRequestUtil", "and header: ${urlConnection.headerFields}")
      }
      apiResponse.responseHeader = urlConnection.headerFields

      // Only 200 and 201 read the normal stream. Every other status reads errorStream, which may
      // be null, and then responseBody stays null.
      var inputStream = if (urlConnection.responseCode == 200 || urlConnection.responseCode == 201)
        urlConnection.inputStream
      else
        urlConnection.errorStream
      if (inputStream != null) {
        // decodeToString decodes the bytes as UTF-8.
        val inputStr = readFully(inputStream).decodeToString()
        BCLog.d("BCRestHttpRequestUtil", "API Response with data ($url): $inputStr")
        apiResponse.responseBody = inputStr
      }

      return apiResponse
    } catch (e: Exception) {
      BCLog.e("BCRestHttpRequestUtil", "makeHttpURLENCODEDRequest failed")
      // No connection was opened, for example because building the URL or the cast failed, so
      // there is no status to report.
      if (urlConnection == null) {
        throw BCRestHttpRequestException(e.message)
      }
      try {
        // Tries to report the HTTP status. If there is no connection or the status can't be
        // read, this falls back to the original message.
        throw BCRestHttpRequestException(
          urlConnection!!.responseCode, "${urlConnection.responseCode} ${urlConnection.responseMessage}"
        )
      } catch (e1: IOException) {
        throw BCRestHttpRequestException(e.message)
      }
    } finally {
      // Disconnecting happens on success and failure alike, after the body has been read.
      if (urlConnection != null) {
        urlConnection.disconnect()
      }
    }
  }
}
