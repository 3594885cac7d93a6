// Stand-in for the purchases library's billing-client wrapper and Play Billing's client, which has no store here.
package unnamed

import android.os.Handler
import android.os.Looper
import java.util.concurrent.ConcurrentLinkedQueue
import java.util.concurrent.atomic.AtomicLong
import java.util.concurrent.atomic.AtomicReference

/** Holds billing requests, each a (callback given an error or null, request type) pair, until the client connects. */
class BillingConnection(@JvmField var storeClient: StoreClient?, @JvmField val diagnostics: DiagnosticsReporter?) {
  @JvmField val pendingRequests = ConcurrentLinkedQueue<Pair<(PurchaseResult?) -> Unit, String>>()
  @JvmField var closingClient: StoreClient? = null
  @JvmField var connectedAt: Long? = null
  @JvmField var setupCallbackReceived: Boolean? = null
  @JvmField var reconnectAt: Long? = null
  @JvmField var reconnectDelay = 1000L
  @JvmField var reconnectScheduled = false
  @JvmField var clock: () -> Long = System::currentTimeMillis
  @JvmField val connectionGeneration = AtomicLong()
  @JvmField val handler = Handler(Looper.getMainLooper())
  /** The recorded setup result, once tracked. */
  @JvmField val stateHolder = Holder(null)
  @JvmField var orchestrator: Holder? = null

  fun orchestratorHolder() = orchestrator

  fun executePendingRequests() {
    while (storeClient?.isReady() == true) (pendingRequests.poll() ?: return).first(null)
  }

  fun notifyUnavailable(error: PurchaseResult) {
    while (true) (pendingRequests.poll() ?: return).first(error)
  }

  fun trackSetupResult(success: Boolean) {
    stateHolder.value = success
    diagnostics?.track(DiagnosticsEvent.GOOGLE_BILLING_SETUP_RESULT, mapOf("success" to success))
  }

  fun scheduleReconnect(delay: Long) {
    handler.postDelayed({
      synchronized(this) { reconnectScheduled = false; reconnectAt = null }
      connect()
    }, delay)
  }

  /** Starts a connection attempt; its setup result is handled by TaskRunnable kind 3. */
  fun connect() {
    val client = storeClient ?: return
    synchronized(this) { connectedAt = clock(); setupCallbackReceived = false; connectionGeneration.incrementAndGet() }
    client.startConnection {
      synchronized(this) { setupCallbackReceived = true }
      TaskRunnable(client, this, it, 3).run()
    }
  }
}

/**
 * Play Billing's client. No store runs here: setup answers [setupResponse], no feature is supported,
 * and nothing is bought: only a test's own [recordPurchase] call makes it report a purchase.
 */
class StoreClient {
  @JvmField val lock = Any()
  /** 0 disconnected, 1 connecting, 2 connected, 3 closed. */
  @JvmField var connectionState = 0
  @JvmField var setupResponse = BillingResponse(3, "Billing service unavailable on device.")
  /** Product id to its type ("inapp" or "subs"): what the store offers. */
  @JvmField val catalogue = LinkedHashMap<String, String>()
  private val purchases = HashMap<String, MutableList<PurchaseRecord>>()

  fun isReady() = synchronized(lock) { connectionState == 2 }

  fun isFeatureSupported(feature: String) = BillingResponse(if (isReady()) -2 else -1, "Feature $feature")

  fun startConnection(onSetup: (BillingResponse) -> Unit) {
    synchronized(lock) { connectionState = if (setupResponse.responseCode == 0) 2 else 0 }
    onSetup(setupResponse)
  }

  fun recordPurchase(appUserId: String, record: PurchaseRecord) {
    synchronized(purchases) { purchases.getOrPut(appUserId) { ArrayList() }.add(record) }
  }

  fun queryPurchases(appUserId: String): List<PurchaseRecord> {
    checkConnected()
    return synchronized(purchases) { ArrayList(purchases[appUserId].orEmpty()) }
  }

  /** The user's purchases to [onSuccess], or a StoreProblemError to [onError] when the store is not connected. */
  fun queryPurchases(appUserId: String, onSuccess: (List<PurchaseRecord>) -> Unit, onError: (PurchaseResult) -> Unit) {
    val purchases =
        try {
          queryPurchases(appUserId)
        } catch (e: IllegalStateException) {
          return onError(PurchaseResult(ErrorCode.StoreProblemError, e.message))
        }
    onSuccess(purchases)
  }

  /** Whether the store holds a paid purchase of the record's product for the user. */
  fun owns(appUserId: String, record: PurchaseRecord) =
      queryPurchases(appUserId).any { it.productId == record.productId && it.state == PurchaseState.PURCHASED }

  /** The offered products of the type among ids, id to type. */
  fun queryProducts(type: String, ids: Set<*>): Map<String, String> {
    checkConnected()
    return catalogue.filter { it.value == type && it.key in ids }
  }

  private fun checkConnected() {
    if (!isReady()) throw IllegalStateException("Billing service disconnected")
  }
}

/** Kind 0: restarts an attempt of the same client and generation that is still connecting. */
class ReconnectTask(kind: Int, private val generation: Long, private val connection: BillingConnection, private val client: StoreClient) : Runnable {
  override fun run() {
    val same = synchronized(connection) { connection.storeClient === client && connection.connectionGeneration.get() == generation }
    if (same && synchronized(client.lock) { client.connectionState } == 1) connection.connect()
  }
}

/** Diagnostics events with their properties, kept for sending. */
class DiagnosticsReporter(@JvmField val deviceInfo: DeviceInfo) {
  @JvmField val state = AtomicReference(DiagnosticsState.ENABLED)
  @JvmField val events = ArrayList<Pair<DiagnosticsEvent, Map<String, Any?>>>()

  fun track(event: DiagnosticsEvent, properties: Map<String, Any?>) {
    synchronized(events) { events += event to properties }
  }
}

enum class DiagnosticsState { ENABLED, DISABLED }

enum class DiagnosticsEvent { GOOGLE_BILLING_PENDING_REQUEST_TIMED_OUT, PRODUCT_DETAILS_NOT_SUPPORTED, GOOGLE_BILLING_SETUP_RESULT }

class DeviceInfo(@JvmField val playStoreVersion: String?, @JvmField val playServicesVersion: String?)

class PropertyMapBuilder {
  private val map = LinkedHashMap<String, Any?>()

  fun put(key: String, value: Any?) {
    map[key] = value
  }

  fun build(): Map<String, Any?> = map
}

class StoreOrchestrator(@JvmField val entitlementStore: EntitlementStore) {
  /** What the billing connection last reported about the store being usable. */
  @JvmField var billingReady: Boolean? = null
}

class EntitlementStore(@JvmField val readyGate: ReadyGate)

class ReadyGate(@JvmField var ready: Boolean) {
  fun whenReady(call: Runnable) = call.run()
}

/** Kind 1: hands the billing-ready flag to the orchestrator. */
class OrchestratorCallback(private val orchestrator: StoreOrchestrator, kind: Int) : (Any?) -> Any? {
  override fun invoke(ready: Any?): Any? {
    orchestrator.billingReady = ready as Boolean
    return Unit
  }
}

/** Kind 6: answers the callback with the entitlement store's readiness. */
class DeferredCall(private val callback: OrchestratorCallback, kind: Int, private val store: EntitlementStore) : Runnable {
  override fun run() {
    callback(store.readyGate.ready)
  }
}

object StringMatcher {
  @JvmStatic fun contains(text: CharSequence, part: CharSequence) = text.contains(part)
}

object SequenceUtils {
  @JvmStatic fun take(items: Sequence<*>, n: Int) = items.take(n)

  @JvmStatic fun count(items: Sequence<*>) = items.count()
}
