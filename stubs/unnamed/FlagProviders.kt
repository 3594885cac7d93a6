// Stand-ins for React Native's feature-flag providers, one per release level.
package unnamed

import com.facebook.react.internal.featureflags.ReactNativeFeatureFlagsProvider

class StableFlags(val kind: Int) : ReactNativeFeatureFlagsProvider {
  override fun enableBridgelessArchitecture() = true
}

class ExperimentalFlags(val kind: Int) : ReactNativeFeatureFlagsProvider {
  override fun enableBridgelessArchitecture() = true
}
