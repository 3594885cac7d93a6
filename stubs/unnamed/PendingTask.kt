// Stand-in for a library's pending task: a body run on a controller's thread; as Play Services'
// Task, it completes once with a result or an error and tells its listeners on their executors.
package unnamed

import java.util.concurrent.Executor

open class PendingTask(private val body: Runnable?) : Runnable {
  private var outcome: Result<Any?>? = null
  private val listeners = ArrayList<Triple<Boolean, Executor, (Any?) -> Any?>>()

  override fun run() {
    body?.run()
  }

  fun complete(result: Result<Any?>) {
    val waiting = synchronized(this) { outcome = result; ArrayList(listeners).also { listeners.clear() } }
    waiting.forEach { notify(it) }
  }

  fun addSuccessListener(executor: Executor, listener: (Any?) -> Any?) = add(Triple(true, executor, listener))

  fun addFailureListener(executor: Executor, listener: (Any?) -> Any?) = add(Triple(false, executor, listener))

  private fun add(listener: Triple<Boolean, Executor, (Any?) -> Any?>): PendingTask {
    synchronized(this) { if (outcome == null) return this.also { listeners.add(listener) } }
    notify(listener)
    return this
  }

  private fun notify(listener: Triple<Boolean, Executor, (Any?) -> Any?>) {
    val result = outcome!!
    if (result.isSuccess == listener.first) listener.second.execute { listener.third(result.getOrNull() ?: result.exceptionOrNull()) }
  }
}
