// Stand-in for small observer, cache, scope and bridge plumbing the fragments share.
package unnamed

import java.util.concurrent.atomic.AtomicReference

/** Holds the latest value it was updated with. */
class Observer {
  @JvmField var value: Any? = null

  fun update(value: Any?) {
    this.value = value
  }
}

class Callback(private val block: (Any?) -> Any?) {
  fun onValue(value: Any?) {
    block(value)
  }
}

class Scope {
  @JvmField val lock = Any()
  @JvmField var failure: Throwable? = null
  @JvmField val state = ShutdownState()
}

enum class ShutdownReason { ShutDown }

/** The scope's state: moves to a new value only from the expected one. */
class ShutdownState : AtomicReference<Any?>() {
  fun update(expected: Any?, reason: ShutdownReason): Boolean = compareAndSet(expected, reason)
}

class Key

/** Values by key; [onChanged] hears each change. */
class Cache(private val onChanged: (Map<Any?, Any?>) -> Unit) {
  @JvmField val values = HashMap<Any?, Any?>()

  fun notifyChanged() = onChanged(values)
}

/** An open database: its name and the options it was opened with. */
class NamedObject(@JvmField val name: String, @JvmField val options: expo.modules.sqlite.OpenDatabaseOptions)

/** The React Native event bridge: keeps the events sent to JS and counts pending calls. */
class EventBridge {
  @JvmField val sent = ArrayList<Pair<String, Map<*, *>>>()
  @JvmField val counter = Counter()

  fun send(name: String, args: Map<*, *>) {
    sent.add(name to args)
  }
}

class Counter {
  @JvmField var count = 0

  @Synchronized
  fun setCount(value: Int) {
    count = value
  }
}
