// Stand-in for the purchases library's HTTP client: POSTs JSON to its server and maps the response.
package unnamed

import java.io.IOException
import java.net.HttpURLConnection
import java.net.URL
import org.json.JSONObject

class HttpClient(private val baseUrl: String) {
  /** A response goes to [onResponse]; a request that gets none goes to [onFailure]. */
  fun post(path: String, body: RequestPayload, onResponse: ResponseCallback, onFailure: FailureCallback) {
    val connection = URL(baseUrl + path).openConnection() as HttpURLConnection
    val code: Int
    val text: String
    try {
      connection.requestMethod = "POST"
      connection.doOutput = true
      connection.setRequestProperty("Content-Type", "application/json")
      connection.outputStream.use { it.write(body.toJson().toByteArray()) }
      code = connection.responseCode
      text = (if (code < 400) connection.inputStream else connection.errorStream)?.bufferedReader()?.use { it.readText() }.orEmpty()
    } catch (e: IOException) {
      onFailure.onFailure(e)
      return
    } finally {
      connection.disconnect()
    }
    onResponse.onResponse(code, text)
  }
}

class RequestPayload(private val fields: Map<String, Any?>) {
  fun toJson(): String = JSONObject(fields).toString()
}

/** Maps a response: 2xx to [onSuccess] with its JSON body, anything else to [onFailure]. */
class ResponseCallback(coordinator: RequestCoordinator?, private val path: String, private val onSuccess: SuccessCallback, private val onFailure: FailureCallback) {
  fun onResponse(code: Int, body: String) {
    if (code in 200..299) onSuccess.onSuccess(JSONObject(body.ifBlank { "{}" }))
    else onFailure.onFailure(IOException("HTTP $code from $path: $body"))
  }
}

fun interface SuccessCallback {
  fun onSuccess(response: JSONObject)
}

fun interface FailureCallback {
  fun onFailure(error: Exception)
}
