// Stand-in for React Native's feature-flag settings.
package unnamed

object ReactFlags {
  @JvmStatic var mode: FeatureFlagMode = FeatureFlagMode.STABLE
}
