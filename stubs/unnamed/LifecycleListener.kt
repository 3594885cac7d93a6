// Stand-in for Expo's application lifecycle listener.
package unnamed

import android.app.Application

interface LifecycleListener {
  fun onCreate(application: Application) {}

  fun onConfigurationChanged() {}
}

object LifecycleListenerCache {
  @JvmField var listeners: List<LifecycleListener>? = null
}
