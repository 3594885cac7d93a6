// Stand-in for the Kotlin runtime's result checks (ResultKt.throwOnFailure) used by compiled
// suspend bodies.
package unnamed

object ResultChecks {
  /** A failed outcome as a frame's invokeSuspend receives it. */
  class Failure(@JvmField val exception: Throwable) : java.io.Serializable

  @JvmStatic
  fun throwOnFailure(result: Any?) {
    if (result is Failure) throw result.exception
  }
}
