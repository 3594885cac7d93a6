// Stand-in for the purchases library's small purchase values and steps: attempts, callbacks,
// the "has transactions" update and the sync request's handlers.
package unnamed

import java.util.Date

/** A purchase the app started; its error goes to [onError]. */
class PurchaseAttempt(@JvmField val onError: (Any?) -> Any?)

class VerificationData

class StringCallback(@JvmField val onResult: (Any?) -> Any?)

/** Where a "has transactions" answer goes. */
class ModeHolder(@JvmField val onResult: (Any?) -> Any?)

/** A purchase operation's error goes to [onError]. */
class SubscriptionState(@JvmField val onError: (Any?) -> Any?)

/** Kind 4: hands the "has transactions" answer to the holder. */
class StateUpdater(private val core: PurchasesCore, private val holder: ModeHolder, private val value: Boolean, private val kind: Int) :
    () -> Any? {
  override fun invoke() = holder.onResult(value)
}

/** Kind 16: runs a posted update. */
class LiveDataObserver(private val kind: Int, private val updater: StateUpdater) : Runnable {
  override fun run() {
    updater()
  }
}

enum class SyncEvent { SYNC_PURCHASES_STARTED }

object EmptyData

/** The purchases backend's sync request: reads the user's purchases from the store. */
class Api(private val store: StoreClient) {
  fun request(appUserId: String, onSuccess: SyncCallback, onError: ErrorWrapper) {
    store.queryPurchases(appUserId, { onSuccess(it) }, { onError(it) })
  }
}

/** Kind 0: acknowledges the synced paid purchases (not in observer mode) and reports them. */
class SyncCallback(
    private val sync: SyncController,
    private val appUserId: String,
    private val restore: Boolean,
    private val observerMode: Boolean,
    private val onSuccess: ThrottledAction,
    private val onError: ThrottledAction,
    private val kind: Int,
) : (List<PurchaseRecord>) -> Any? {
  override fun invoke(purchases: List<PurchaseRecord>): Any? {
    if (!observerMode) purchases.filter { it.state == PurchaseState.PURCHASED }.forEach { it.acknowledged = true }
    return onSuccess(purchases)
  }
}

/** Kind 28: hands an error to the action. */
class ErrorWrapper(private val kind: Int, private val action: ThrottledAction) : (Any?) -> Any? {
  override fun invoke(error: Any?) = action(error)
}
