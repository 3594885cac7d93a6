// Stand-in for PostHog's event queue: holds captured events and sends them in one batch to the host on flush.
package unnamed

import com.posthog.PostHogEvent

class EventQueue(private val client: HttpClient, private val apiKey: String) {
  private val pending = ArrayList<PostHogEvent>()

  fun add(event: PostHogEvent) = synchronized(pending) { pending.add(event) }

  fun pendingCount(): Number? = synchronized(pending) { pending.size }

  /** Sends the pending events; a batch that fails goes back to the queue. */
  fun flush() {
    val batch = synchronized(pending) { pending.toList().also { pending.clear() } }
    if (batch.isEmpty()) return
    val events = batch.map { mapOf("event" to it.event, "distinct_id" to it.distinctId, "properties" to it.properties, "uuid" to it.uuid.toString()) }
    val requeue = FailureCallback { synchronized(pending) { pending.addAll(0, batch) } }
    client.post("/batch", RequestPayload(mapOf("api_key" to apiKey, "batch" to events)), ResponseCallback(null, "/batch", {}, requeue), requeue)
  }
}
