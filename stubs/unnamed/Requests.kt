// Stand-in for a library's request runner: tasks, their response handles and the live-request tracker.
package unnamed

class RequestTask(@JvmField val body: (ResponseHandle) -> Unit)

class ResponseHandle {
  @JvmField var closed = false

  fun close() {
    closed = true
  }
}

class RequestTracker {
  @JvmField val active = HashSet<RequestTask>()

  fun onFinished(task: RequestTask, handle: ResponseHandle) {
    active.remove(task)
  }
}

class RequestExecutor(@JvmField val tracker: RequestTracker) {
  fun execute(task: RequestTask, handle: ResponseHandle) {
    tracker.active += task
    task.body(handle)
  }
}
