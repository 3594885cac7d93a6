// Stand-in for React Native's and Media3's assertion helpers.
package unnamed

object Checks {
  /** Throws an AssertionError with [message] when [condition] is false. */
  @JvmStatic
  fun assertCondition(condition: Boolean, message: String) {
    if (!condition) throw AssertionError(message)
  }

  @JvmStatic
  fun checkState(condition: Boolean) {
    if (!condition) throw IllegalStateException()
  }

  @JvmStatic
  fun checkArgument(condition: Boolean) {
    if (!condition) throw IllegalArgumentException()
  }
}
