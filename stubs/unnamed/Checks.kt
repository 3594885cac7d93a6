// Stand-in for React Native's assertion helpers.
package unnamed

object Checks {
  /** Throws an AssertionError with [message] when [condition] is false. */
  @JvmStatic
  fun assertCondition(condition: Boolean, message: String) {
    if (!condition) throw AssertionError(message)
  }
}
