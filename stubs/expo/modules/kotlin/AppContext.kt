// Stand-in for Expo's AppContext and host: makes the program's modules, binds them to the app's Context, Activity
// and permissions manager, calls their functions by name with JS values, hands their events to a listener and
// destroys them.
package expo.modules.kotlin

import android.app.Activity
import android.content.Context
import expo.modules.kotlin.modules.ModuleDefinition
import unnamed.PermissionsModule
import unnamed.ProviderRegistry

class AppContext(
  /** The app's Context. */
  val reactContext: Context,
  /** The current Activity. */
  val currentActivity: Activity?,
  private val listener: (String, Map<String, Any?>?) -> Unit,
) {
  /** The permissions manager; null when none is linked. */
  @JvmField var permissions: PermissionsModule? = PermissionsModule(reactContext)

  private val modules: Map<String, ModuleDefinition> = ProviderRegistry.modules.associate { type ->
    val module = type.getDeclaredConstructor().newInstance()
    module.appContext = this
    module.definition().let { it.name to it }
  }

  /** Calls a sync function; JS numbers come as Double. */
  fun call(module: String, function: String, vararg args: Any?): Any? =
    modules.getValue(module).functions.getValue(function)(args.toList())

  /** Calls an async function; the promise settles when the module resolves or rejects it. */
  fun callAsync(module: String, function: String, vararg args: Any?): HostPromise =
    HostPromise().also { modules.getValue(module).asyncFunctions.getValue(function)(args.toList(), it) }

  fun destroy() = modules.values.forEach { it.onDestroy() }

  internal fun emit(name: String, body: Map<String, Any?>?) = listener(name, body)
}
