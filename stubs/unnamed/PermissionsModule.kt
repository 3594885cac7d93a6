// Stand-in for Expo's permissions manager and its promise helpers: reads what the system grants the app.
// There is no permission dialog here, so asking reports the same grants.
package unnamed

import android.content.Context
import android.content.pm.PackageManager
import expo.modules.kotlin.Promise

interface PermissionsRequester {
  /** Reads the permissions and hands the result to the listener. */
  fun getPermissions(listener: PermissionsCallbackWrapper, vararg permissions: String)
}

class PermissionsModule(private val context: Context) : PermissionsRequester {
  override fun getPermissions(listener: PermissionsCallbackWrapper, vararg permissions: String) =
    listener.onResult(permissions.associateWith { context.checkSelfPermission(it) == PackageManager.PERMISSION_GRANTED })

  companion object {
    /** Asks for the permissions and resolves the promise with the response. */
    @JvmStatic fun askForPermissionsWithPermissionsManager(permissions: PermissionsModule?, promise: Promise, vararg names: String) {
      if (permissions == null) {
        promise.reject("E_NO_PERMISSIONS", "Permissions module is null. Are you sure all the installed Expo modules are properly linked?", null)
        return
      }
      permissions.getPermissions(PermissionsCallbackWrapper(PermissionResponseAdapter(promise)), *names)
    }
  }
}

/** Resolves the promise with Expo's permission response: granted only when every permission is. */
class PermissionResponseAdapter(private val promise: Promise) {
  fun resolve(grants: Map<String, Boolean>) {
    val granted = grants.values.all { it }
    promise.resolve(mapOf("status" to if (granted) "granted" else "denied", "granted" to granted, "expires" to "never"))
  }
}

class PermissionsCallbackWrapper(private val adapter: PermissionResponseAdapter) {
  fun onResult(grants: Map<String, Boolean>) = adapter.resolve(grants)
}
