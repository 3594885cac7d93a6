// Stand-in for Google datatransport's scheduler: backends by name, a guarded event store.
package unnamed

import java.util.logging.Logger

class EventRecord(@JvmField val payload: String, @JvmField val metadata: Map<String, String>)

class EventContext(@JvmField val backendName: String)

fun interface ScheduleCallback {
  fun onSchedule(error: Exception?)
}

/** A backend that adds its own metadata to each event. */
open class DecoratingBackend(private val metadata: Map<String, String>) : Backend() {
  open fun decorate(record: EventRecord) = EventRecord(record.payload, record.metadata + metadata)
}

class CriticalSectionGuard {
  fun runCriticalSection(section: () -> Any?) = synchronized(this) { section() }
}

class EventScheduler(@JvmField val backends: Map<String, Backend>) {
  @JvmField val guard = CriticalSectionGuard()
  /** The persisted events awaiting upload, in order. */
  @JvmField val store = ArrayList<Pair<EventContext, EventRecord>>()

  companion object {
    @JvmField val LOGGER: Logger = Logger.getLogger("DefaultScheduler")
  }
}

/** Kind 1 persists an event for upload. */
class PersistEventTask(private val scheduler: EventScheduler, private val context: EventContext, private val record: EventRecord, kind: Int) : () -> Any? {
  override fun invoke(): Any? = scheduler.store.add(context to record)
}
