// Stand-in for the purchases library's backend facade: its HTTP client and the de-duplicated requests.
package unnamed

class RequestCoordinator(@JvmField val client: HttpClient, dispatcher: RequestDispatcher) {
  @JvmField val deduplicator = PurchaseSyncEngine(client, dispatcher)
}

/** Kind 1, the log-in request: POSTs both user IDs, then answers every pair waiting under [keys]. */
class PendingRequest(private val appUserId: String, private val newAppUserId: String, private val deduplicator: PurchaseSyncEngine, private val keys: List<*>, kind: Int) : Runnable {
  override fun run() {
    val fail = FailureCallback { error -> answer { (it.second as (Any?) -> Any?)(error) } }
    val body = RequestPayload(mapOf("app_user_id" to appUserId, "new_app_user_id" to newAppUserId))
    deduplicator.client!!.post("/login", body, ResponseCallback(null, "/login", { json -> answer { (it.first as (Any?) -> Any?)(json) } }, fail), fail)
  }

  private fun answer(reply: (Pair<*, *>) -> Unit) = synchronized(deduplicator) { deduplicator.callbacks.remove(keys) }.orEmpty().forEach(reply)
}
