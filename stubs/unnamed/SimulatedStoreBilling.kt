// Stand-ins for the purchases library's simulated store (DispatchRunnable kind 26): its billing
// connection, the client state it reports to, and the store's executor. Like any billing
// stand-in it answers unpaid: it only connects and holds no purchase.
package unnamed

import java.util.concurrent.ExecutorService

open class StoreBillingBase {
  open fun connection(): StoreConnection? = null
}

class SimulatedStoreBilling(state: BillingClientState) : StoreBillingBase() {
  private val connection = StoreConnection(state)

  override fun connection(): StoreConnection = connection
}

class StoreConnection(@JvmField val owner: Any?) {
  var connecting = false
    private set

  fun connect() {
    connecting = true
  }
}

class SimulatedStore(@JvmField val executor: ExecutorService)

/** Whether the store is connected: null until the connection answers. */
class BillingClientState(@JvmField val store: SimulatedStore) {
  @Volatile var connected: Boolean? = null
}

val ExecutorService.isActive: Boolean
  get() = !isShutdown

class ConnectionCallback(private val state: BillingClientState, val kind: Int) {
  fun invoke(connected: Boolean) {
    state.connected = connected
  }
}

/** Kind 6: the simulated store is reachable as soon as its executor runs this. */
class TaskRunner(private val callback: ConnectionCallback, val kind: Int, val store: SimulatedStore) : Runnable {
  override fun run() {
    callback.invoke(true)
  }
}
