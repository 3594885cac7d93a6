// Stand-in for expo-audio's service-connection base: the binding state and the module's context.
package unnamed

import android.content.ComponentName
import android.content.ServiceConnection
import android.util.Log
import expo.modules.kotlin.AppContext

enum class BindingState { UNBOUND, BOUND, FAILED }

abstract class ServiceConnectionBase(val moduleContext: AppContext) : ServiceConnection {
  @JvmField var state = BindingState.UNBOUND

  /** The log tag for a name. */
  open fun normalizeName(name: String) = name

  override fun onServiceDisconnected(name: ComponentName?) {
    synchronized(this) { state = BindingState.UNBOUND }
  }

  companion object {
    @JvmStatic fun logWarning(connection: ServiceConnectionBase, message: String) {
      Log.w(connection.normalizeName(connection.javaClass.simpleName), message)
    }
  }
}

object NameUtils {
  /** Log tags are at most 23 characters. */
  @JvmStatic fun normalize(name: String) = name.take(23)
}
