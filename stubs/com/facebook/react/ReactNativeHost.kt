// Stand-in for React Native's legacy (bridge) host and its instance manager.
package com.facebook.react

import android.app.Application
import android.view.View

class ReactNativeHost(val application: Application) {
  private var instanceManager: ReactInstanceManager? = null

  fun hasInstance(): Boolean = instanceManager != null

  /** The instance manager, made on first use. */
  fun getInstanceManager(): ReactInstanceManager =
      instanceManager ?: ReactInstanceManager().also { instanceManager = it }
}

class ReactInstanceManager {
  var hasStartedInitialCreation = false
    private set

  /** JS contexts made so far: the first, then one per reload. */
  var contextCount = 0
    private set

  fun createReactContextInBackground() {
    check(!hasStartedInitialCreation) { "createReactContextInBackground should only be called once" }
    hasStartedInitialCreation = true
    contextCount++
  }

  fun recreateReactContextInBackground() {
    contextCount++
  }

  /** Runs [moduleName] in [rootView], creating the JS context first if none was made. */
  fun startSurface(rootView: View, moduleName: String) {
    if (!hasStartedInitialCreation) createReactContextInBackground()
    markContentOnAttach(rootView, moduleName)
  }
}
