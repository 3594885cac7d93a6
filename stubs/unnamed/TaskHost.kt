// Stand-in for a host that runs named tasks: each task's work runs when the host is handed it.
package unnamed

class TaskHost {
  fun runTask(work: () -> Any?, options: TaskOptions?, name: String?, listener: TaskListener?) {
    work()
  }
}

class TaskOptions

class TaskListener
