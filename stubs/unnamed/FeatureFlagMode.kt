// Stand-in for React Native's release level of its feature flags.
package unnamed

enum class FeatureFlagMode { STABLE, IN_DEV, EXPERIMENTAL }
