// Stand-in for Expo's package interface: what a package hands the host.
package expo.modules.core.interfaces

import android.content.Context
import unnamed.LifecycleListener

interface Package {
  fun createApplicationLifecycleListeners(context: Context): List<LifecycleListener> = emptyList()
}
