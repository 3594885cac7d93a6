// Stand-in for React Native's feature-flag interop: keeps the provider that overrides the defaults.
package com.facebook.react.internal.featureflags

interface ReactNativeFeatureFlagsProvider {
  /** Off by default, as in the legacy architecture. */
  fun enableBridgelessArchitecture(): Boolean = false
}

object ReactNativeFeatureFlagsCxxInterop {
  @JvmStatic var provider: ReactNativeFeatureFlagsProvider? = null
    private set

  @JvmStatic
  fun override(provider: ReactNativeFeatureFlagsProvider) {
    this.provider = provider
  }
}
