// Stand-ins for PostHog core's client parts: the API marker, thread factory, error tracker, captured exception and cause-chain walk.
package unnamed

import java.util.concurrent.ThreadFactory

interface AnalyticsApi

/** Makes daemon threads with the given name. */
class NamedThreadFactory(private val name: String, kind: Int) : ThreadFactory {
  override fun newThread(task: Runnable) = Thread(task, name).apply { isDaemon = true }
}

interface ErrorTracker

class DefaultErrorTracker : ErrorTracker

/** A captured error; its cause is what the app threw. */
class CapturedException(cause: Throwable) : RuntimeException(cause)

class CauseChainWalker {
  companion object {
    val defaults = CauseChainWalker()
  }
}

object SequenceBuilders {
  fun iteratorOf(block: CauseChainLambda): Iterator<Any?> = iterator { with(block) { walk(start) } }
}

/** Yields [start], then each cause and suppressed throwable chained to it, each once. */
class CauseChainLambda(@JvmField val start: Throwable, private val visited: MutableSet<Throwable>, completion: Any?) {
  suspend fun SequenceScope<Any?>.walk(throwable: Throwable) {
    if (!visited.add(throwable)) return
    yield(throwable)
    throwable.cause?.let { walk(it) }
    throwable.suppressed.forEach { walk(it) }
  }
}
