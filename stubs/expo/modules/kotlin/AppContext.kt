// Stand-in for Expo's AppContext: the app's Context and Activity and the permissions manager.
package expo.modules.kotlin

import android.app.Activity
import android.content.Context
import unnamed.PermissionsModule

class AppContext(
  context: Context,
  private val activity: Activity?,
  private val listener: (String, Map<String, Any?>?) -> Unit,
) {
  /** The app's Context, as `b.f()`. */
  @JvmField val b = ContextHolder(context)

  /** The permissions manager, as `h()`; null when none is linked. */
  @JvmField var permissions: PermissionsModule? = PermissionsModule(context)

  /** The current Activity. */
  fun e(): Activity? = activity

  fun h() = permissions

  class ContextHolder(private val context: Context) {
    fun f(): Context = context
  }
}
