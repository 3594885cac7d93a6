// Stand-in for the purchases library's pending-purchase sync: the context it runs in, the store
// data source that posts unsynced purchases, the client that syncs the records, the fetch
// session, and their callbacks and log messages.
package unnamed

import android.os.Handler
import android.os.Looper
import java.util.Date

/** Kind 11: what was queried for one product. */
class LogMessageSupplier(private val event: LogEvent, private val record: PurchaseRecord, private val productId: String, private val kind: Int) :
    () -> String {
  override fun invoke() = event.entries()[0] + " Queried purchase of " + productId + ": " + record.state
}

/** Kind 6: nothing to sync. */
class LazyErrorMessage(private val event: LogEvent, private val kind: Int) : () -> String {
  override fun invoke() = event.entries()[0] + " No unsynced purchases; syncing the records."
}

class PurchasesContext(@JvmField val cache: PurchasesCache, @JvmField val dataSource: BillingDataSource, @JvmField val flowClient: PurchaseFlowClient)

object ProductIdHelper {
  /** A subscription's product id without its base plan ("monthly:base" gives "monthly"). */
  @JvmStatic fun baseProductId(productId: String) = productId.substringBefore(':')
}

object MathUtils {
  @JvmStatic fun round(value: Float) = Math.round(value)
}

enum class PurchaseType { UNSYNCED_ACTIVE_PURCHASES }

/** Posts purchases to the store for checking: each owned one succeeds, any other fails. */
class BillingDataSource(private val store: StoreClient) {
  fun syncUnsynced(records: List<PurchaseRecord>, background: Boolean, appUserId: String, type: PurchaseType, restore: Boolean, onSuccess: PurchaseCallbackWrapper, onError: PurchaseCallbackWrapper) {
    for (record in records) {
      if (store.owns(appUserId, record)) onSuccess(record)
      else onError(PurchaseResult(ErrorCode.InvalidReceiptError, "The store holds no purchase of " + record.productId))
    }
  }
}

/** Kind 0 takes a synced record (and caches it), kind 1 an error; once every record has answered, the first request runs, or the second with the first error. */
class PurchaseCallbackWrapper(
    private val collected: ArrayList<Any?>,
    private val context: PurchasesContext,
    private val toSync: List<*>,
    private val onSynced: PurchasesQueryRequest,
    private val onFailed: PurchasesQueryRequest,
    private val kind: Int,
) : (Any?) -> Any? {
  override fun invoke(value: Any?): Any? {
    if (value is PurchaseRecord) {
      val cache = context.cache
      synchronized(cache) { cache.putEntries(cache.entries + (ProductIdHelper.baseProductId(value.productId) to CachedPurchaseInfo(value.acknowledged))) }
    }
    collected.add(value)
    if (collected.size < toSync.size) return Unit
    val error = collected.firstOrNull { it is PurchaseResult }
    return if (error == null) onSynced(null) else onFailed(error)
  }
}

/** Kind 0 syncs the records after the purchases were posted; kind 1 reports the posting's error. */
class PurchasesQueryRequest(private val context: PurchasesContext, private val appUserId: String, private val background: Boolean, private val pendingIds: Set<*>, private val callback: (Any?) -> Any?, private val kind: Int) :
    (Any?) -> Any? {
  override fun invoke(error: Any?): Any? {
    if (kind == 1) return callback(error)
    context.flowClient.syncRecords(appUserId, background, pendingIds, ResultForwarder(callback, 20), ResultCallbackWrapper(callback, 14), ResultCallbackWrapper(callback, 15))
    return Unit
  }
}

/** Reads the user's purchases from the store: the product ids that are not pending. */
class PurchaseFlowClient(private val store: StoreClient) {
  fun syncRecords(appUserId: String, background: Boolean, pendingIds: Set<*>, onSuccess: ResultForwarder, onError: ResultCallbackWrapper, onOtherError: ResultCallbackWrapper) {
    store.queryPurchases(appUserId, { purchases -> onSuccess(purchases.map { it.productId }.filter { it !in pendingIds }.toSet()) }, { onError(it) })
  }
}

/** Kind 20: hands a result to the callback. */
class ResultForwarder(private val callback: (Any?) -> Any?, private val kind: Int) : (Any?) -> Any? {
  override fun invoke(result: Any?) = callback(result)
}

/** Hands a result or an error to the callback; the code tells which step it answers. */
class ResultCallbackWrapper(private val callback: (Any?) -> Any?, private val code: Int) : (Any?) -> Any? {
  override fun invoke(result: Any?) = callback(result)
}

/** Kind 21: hands a success's value to the callback. */
class ResultHandlerWrapper(private val callback: (Any?) -> Any?, private val kind: Int, private val response: PurchaseResponse) : Runnable {
  override fun run() {
    callback((response as SuccessResult).value)
  }
}

/** Runs results on the main thread and re-queries the user's purchases from the store. */
class PurchaseClient(private val store: StoreClient) {
  private val main = Handler(Looper.getMainLooper())

  fun dispatch(work: ResultHandlerWrapper) = main.post(work)

  fun query(appUserId: String, background: Boolean, callback: ResultCallbackWrapper) {
    store.queryPurchases(appUserId, { callback(it) }, { callback(it) })
  }
}

/** Fetches the user's purchases from the store. */
class PurchaseFetcher(private val store: StoreClient, private val appUserId: String) {
  fun fetch(onSuccess: FetchCallbackWrapper, onError: ErrorCallbackWrapper) {
    store.queryPurchases(appUserId, { onSuccess(it) }, { onError(it) })
  }
}

/** A fetch and its last result, with when it was fetched. */
class PurchaseFetchSession(@JvmField val fetcher: PurchaseFetcher) {
  @JvmField val clock: () -> Date = ::Date
  @JvmField var cached: Any? = null
  @JvmField var fetchedAt: Date? = null
}

/** Kind 0: keeps the fetched result in the session, then hands it on. */
class FetchCallbackWrapper(private val kind: Int, private val session: PurchaseFetchSession, private val date: Date, private val onSuccess: (Any?) -> Any?, private val onError: (Any?) -> Any?, private val flag: Boolean) :
    (Any?) -> Any? {
  override fun invoke(result: Any?): Any? {
    session.cached = result
    session.fetchedAt = date
    return onSuccess(result)
  }
}

/** Kind 1: hands the fetch's error on. */
class ErrorCallbackWrapper(private val session: PurchaseFetchSession, private val date: Date, private val onError: (Any?) -> Any?, private val kind: Int) : (Any?) -> Any? {
  override fun invoke(error: Any?) = onError(error)
}
