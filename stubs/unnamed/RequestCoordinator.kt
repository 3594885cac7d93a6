// Stand-in for the purchases library's backend facade: its HTTP client and the de-duplicated requests.
package unnamed

class RequestCoordinator(@JvmField val client: HttpClient, dispatcher: RequestDispatcher) {
  @JvmField val deduplicator = PurchaseSyncEngine(client, dispatcher)
}

/** Kind 1, the log-in request: POSTs both user IDs, then answers every pair waiting under [keys]. */
class PendingRequest(private val appUserId: String, private val newAppUserId: String, private val deduplicator: PurchaseSyncEngine, private val keys: List<*>, kind: Int) : Runnable {
  override fun run() =
      deduplicator.send(keys, "/login", RequestPayload(mapOf("app_user_id" to appUserId, "new_app_user_id" to newAppUserId))) { it }
}
