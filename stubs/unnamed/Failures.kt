// Stand-in for the Kotlin runtime's failure helpers used by compiled fragments.
package unnamed

object Failures {
  @JvmStatic
  fun illegalState(message: String): Nothing = throw IllegalStateException(message)
}

object Unreachable {
  @JvmStatic
  fun raise(): Nothing = throw IllegalStateException("Reached code that returns Nothing")
}

object FailureHandler {
  @JvmStatic
  fun noBranchMatched(): Nothing = throw NoWhenBranchMatchedException()
}
