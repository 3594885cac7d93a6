// Stand-in for the purchases library's subscriber-attribute sync: the attribute cache, the per-user POST and its callbacks.
package unnamed

import java.util.concurrent.atomic.AtomicInteger
import org.json.JSONObject

/** A subscriber attribute's value, and whether the backend has it. */
data class SubscriberAttribute(val value: String?, val synced: Boolean = false)

class AttributesSyncer(@JvmField val cache: AttributesCache, @JvmField val backendProvider: BackendProvider)

/** Attributes by app user ID, then by key. Callers use it as a monitor. */
class AttributesCache(private val attributes: MutableMap<String, MutableMap<String, SubscriberAttribute>>) {
  fun readAllAttributes(): Map<String, Map<String, SubscriberAttribute>> = synchronized(this) { attributes.mapValues { it.value.toMap() } }

  /** Marks the sent attributes synced, unless one changed since. */
  fun markSynced(appUserId: String, sent: Map<String, *>) {
    synchronized(this) {
      val current = attributes[appUserId] ?: return
      sent.forEach { (key, attribute) -> if (current[key] == attribute) current[key] = (attribute as SubscriberAttribute).copy(synced = true) }
    }
  }

  companion object {
    @JvmStatic
    fun unsyncedAttributes(appUserId: String, attributes: Map<String, SubscriberAttribute>) = attributes.filterValues { !it.synced }
  }
}

class BackendProvider(@JvmField val backend: Backend)

class UserEndpoint(appUserId: String) {
  @JvmField val path = "/subscribers/" + android.net.Uri.encode(appUserId) + "/attributes"
}

/** POSTs one user's attributes: a response goes to [callbacks], a request that got none to [onError]. */
class PostAttributesRequest(private val backend: Backend, private val endpoint: UserEndpoint, private val body: Map<String, Any?>, appUserId: String, private val onError: CallbackWrapper, private val callbacks: DualCallback) : Runnable {
  override fun run() = backend.client!!.post(endpoint.path, RequestPayload(body), ResponseCallback(null, endpoint.path, callbacks, callbacks), onError)
}

object AttributeConversions {
  /** The backend's shape: each key maps to {"value": value}. */
  @JvmStatic
  fun toBackendAttributes(attributes: Map<String, *>): Map<String, Any?> = attributes.mapValues { mapOf("value" to (it.value as SubscriberAttribute).value) }
}

/** How many users of one sync have been answered. */
class SyncCounter {
  @JvmField val answered = AtomicInteger()
}

/** One user's attributes reached the backend: mark them synced, report, and finish once every user is answered. */
class AttributesSyncSuccess(
  private val syncer: AttributesSyncer, private val appUserId: String, private val attributes: Map<String, *>, private val onResult: (Any?, Any?) -> Any?,
  label: String?, private val counter: SyncCounter, private val onComplete: (() -> Any?)?, private val total: Int,
) : () -> Unit {
  override fun invoke() {
    syncer.cache.markSynced(appUserId, attributes)
    onResult(appUserId, null)
    if (counter.answered.incrementAndGet() == total) onComplete?.invoke()
  }
}

/** One user's attributes failed: report the error, and finish once every user is answered. */
class AttributesSyncFailure(
  syncer: AttributesSyncer, private val appUserId: String, attributes: Map<String, *>, private val onResult: (Any?, Any?) -> Any?,
  private val counter: SyncCounter, private val onComplete: (() -> Any?)?, private val total: Int,
) : (Exception) -> Unit {
  override fun invoke(error: Exception) {
    onResult(appUserId, error)
    if (counter.answered.incrementAndGet() == total) onComplete?.invoke()
  }
}

/** Kind 26: forwards a failed request's error. */
class CallbackWrapper(kind: Int, private val failure: AttributesSyncFailure) : FailureCallback {
  override fun onFailure(error: Exception) = failure(error)
}

/** Kind 12: routes a response to the sync's success or failure. */
class DualCallback(private val success: AttributesSyncSuccess?, kind: Int, private val failure: AttributesSyncFailure?) : SuccessCallback, FailureCallback {
  override fun onSuccess(response: JSONObject) = success!!()

  override fun onFailure(error: Exception) = failure!!(error)
}
