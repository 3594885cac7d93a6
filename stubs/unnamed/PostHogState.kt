// Stand-in for the PostHog client's state that event capture reads and updates.
package unnamed

open class PostHogState {
  @JvmField var config: AnalyticsConfig? = null
  @JvmField val sessionLock = Any()

  /** When the last event was captured, in ms. */
  @JvmField var lastActivityTime = 0L
  @JvmField val personLock = Any()
}
