/*
 * Sets up the React Native application process. onCreate picks the feature-flag mode, loads the
 * native libraries and applies the matching flag provider. It then initializes the config
 * registry, turns on edge-to-edge and notifies every provider's lifecycle listeners. The listener
 * list is built once, cached in LifecycleListenerCache and reused for configuration changes.
 */
package ai.pelravel.otterbay

import android.app.Application
import android.content.res.Configuration
import com.facebook.react.ReactApplication
import com.facebook.react.internal.featureflags.ReactNativeFeatureFlagsCxxInterop
import com.facebook.react.soloader.OpenSourceMergedSoMapping
import com.facebook.react.views.view.setEdgeToEdgeFeatureFlagOn
import com.facebook.soloader.SoLoader
import java.io.IOException
import unnamed.ConfigRegistry
import unnamed.CrashLogger
import unnamed.ExperimentalFlags
import unnamed.FeatureFlagMode
import unnamed.LifecycleListener
import unnamed.LifecycleListenerCache
import unnamed.ProviderRegistry
import unnamed.ReactFlags
import unnamed.ReactHostInitializer
import unnamed.StableFlags

class MainApplication : Application(), ReactApplication {

  /**
   * The React host is built on first access, not during onCreate.
   */
  @Suppress("unused")
  override val reactHost by lazy(ReactHostInitializer(2, this))

  override fun onCreate() {
    super.onCreate()
    val reactFlagMode =
        try {
          // "stable".uppercase() gives "STABLE"; if the enum has no such constant, the catch falls
          // back to STABLE.
          FeatureFlagMode.valueOf("stable".uppercase())
        } catch (e: IllegalArgumentException) {
          FeatureFlagMode.STABLE
        }
    ReactFlags.mode = reactFlagMode

    try {
      // Load the native libraries through the merged .so mapping.
      SoLoader.init(this, OpenSourceMergedSoMapping)
    } catch (e: IOException) {
      CrashLogger.log(e)
      // If native loading fails, onCreate stops here: flags, config registry and lifecycle
      // listeners are never set up.
      return
    }
    initializeReactNativeFeatureFlags()
    ConfigRegistry.initialize()
    setEdgeToEdgeFeatureFlagOn()
    for (listener in lifecycleListeners()) {
      listener.onCreate(this)
    }
  }

  override fun onConfigurationChanged(newConfig: Configuration) {
    super.onConfigurationChanged(newConfig)
    for (listener in lifecycleListeners()) {
        listener.onConfigurationChanged()
    }
  }

  // Collects the lifecycle listeners of all providers once, then reuses the cached list.
  private fun lifecycleListeners(): Iterable<LifecycleListener> {
    // Returns the cached list when there is one; each provider is asked for listeners only on the
    // first call.
    LifecycleListenerCache.listeners?.let { return it }
    val listeners = ArrayList<LifecycleListener>()
    for (provider in ProviderRegistry.providers()) {
      listeners.addAll(provider.createApplicationLifecycleListeners(this))
    }
    LifecycleListenerCache.listeners = listeners
    return listeners
  }

  private fun initializeReactNativeFeatureFlags() {
    // IN_DEV and EXPERIMENTAL both use ExperimentalFlags and differ only in the argument; STABLE
    // uses StableFlags.
    val flagsProvider =
        when (ReactFlags.mode) {
          FeatureFlagMode.STABLE -> StableFlags(0)
          FeatureFlagMode.IN_DEV -> ExperimentalFlags(0)
          FeatureFlagMode.EXPERIMENTAL -> ExperimentalFlags(1)
        }
    ReactNativeFeatureFlagsCxxInterop.override(flagsProvider)
  }
}
