/*
 * Holds the client's configuration and setup flag and applies two gates to outgoing data.
 * isIgnoredException decides whether a captured exception is skipped because something in its
 * cause chain matches a configured type. applyBeforeSend runs the configured beforeSend callbacks
 * on a deep copy of an event, so callbacks can change the event without touching the caller's
 * property and option maps. Reads of config go through locals or safe calls because the volatile
 * field may be null.
 */
package unnamed

import com.posthog.PostHogEvent
import java.util.ArrayList
import java.util.Collections
import java.util.IdentityHashMap
import java.util.LinkedHashMap
import java.util.LinkedHashSet
import java.util.SortedMap
import java.util.TreeMap
import java.util.UUID
import java.util.concurrent.Executors
import java.util.concurrent.ScheduledExecutorService
import java.util.concurrent.atomic.AtomicBoolean
import java.lang.reflect.Array as ReflectArray

public open class AnalyticsCore : AnalyticsApi {
  init {
    val queueExecutor: ScheduledExecutorService =
      Executors.newSingleThreadScheduledExecutor(NamedThreadFactory("PostHogQueueThread", 0))
    val featureFlagsExecutor: ScheduledExecutorService =
      Executors.newSingleThreadScheduledExecutor(NamedThreadFactory("PostHogFeatureFlagsThread", 0))
  }

  /**
   * Null until configured. With a null config, isIgnoredException returns false, applyBeforeSend
   * runs no callbacks and errorTracker falls back to the default.
   */
  @Volatile
  @JvmField
  public var config: ClientConfig? = null

  @Volatile
  public var setupDone: Boolean = false

  @Volatile
  @JvmField
  public var queue: EventQueue? = null

  public val queueLock: Any = Any()

  public val featureFlagLock: Any = Any()

  public val closed: AtomicBoolean = AtomicBoolean(false)

  public val defaultErrorTracker: DefaultErrorTracker = DefaultErrorTracker()

  public val exceptionFilter: CauseChainWalker = CauseChainWalker()

  public val isEnabled: Boolean
    get() {
      val localConfig = config
      // Logs a warning on every read while a config is present but setup has not finished. With no
      // config it returns setupDone without logging.
      if (localConfig !== null && !setupDone) {
        val logger: AnalyticsLogger? = localConfig.logger
        if (logger !== null) {
          logger.log("Setup isn't called.")
        }
      }
      return setupDone
    }

  public val errorTracker: ErrorTracker
    get() {
      // Falls back to defaultErrorTracker when there is no config or the config sets no tracker.
      val tracker: ErrorTracker? = config?.errorTracker
      return tracker ?: defaultErrorTracker
    }

  public open fun flush() {
    // Goes through isEnabled, so a flush before setup leaves the queue alone and may log the setup
    // warning.
    if (isEnabled) {
      queue?.flush()
    }
  }

  public fun isIgnoredException(throwable: CapturedException): Boolean {
    val settings = config?.exceptionSettings
    // Returns false early when there is no config, no settings or ignoredTypes list, an empty
    // list, or no cause on the captured exception.
    val ignored: List<Class<*>> = settings?.ignoredTypes as List<Class<*>>? ?: return false
    if (ignored.isEmpty()) {
      return false
    }
    val cause: Throwable = throwable.cause ?: return false

    val defaults = CauseChainWalker.defaults
    val visited = Collections.newSetFromMap(IdentityHashMap<Throwable, Boolean>())
    // walks the cause and the throwables chained to it
    val chain = SequenceBuilders.iteratorOf(CauseChainLambda(cause, visited, null))
    // The walk stops at the first throwable that is an instance of any ignored type, and keeps the
    // first matching type in list order. Example: with ignored [IOException] and a
    // RuntimeException wrapping a FileNotFoundException, the RuntimeException fails, the
    // FileNotFoundException matches, and IOException is logged.
    var match: Class<*>? = null
    while (chain.hasNext()) {
      val current = chain.next() as Throwable
      val found = ignored.firstOrNull { it.isInstance(current) }
      if (found != null) {
        match = found
        break
      }
    }

    if (match == null) return false

    config?.logger?.log(
      "Skipping \$exception: ${match.name} (or a cause in its chain) matches ignoredExceptionTypes"
    )

    return true
  }

  /**
   * Returns null to drop the event. Otherwise it returns the event as the callbacks left it, with
   * uuid forced onto it when one is given.
   */
  public fun applyBeforeSend(event: PostHogEvent, uuid: UUID?): PostHogEvent? {

    // The snapshot is taken under beforeSendLock, so callbacks added or removed during the run do
    // not change this iteration.
    val beforeSendRules = config?.let { currentConfig ->
      synchronized(currentConfig.beforeSendLock) { currentConfig.beforeSendCallbacks.toList() } } ?: emptyList()

    // With no callbacks the original object passes through uncopied. Otherwise properties and
    // options share one seen map, so a value reachable from both stays a single shared copy.
    var processedEvent = if (beforeSendRules.isEmpty()) {
      event
    } else {
      val seen = IdentityHashMap<Any, Any?>()
      val properties = event.properties
      val copiedProperties = if (properties != null) {
        deepCopy(properties, seen) as MutableMap<String, Any>
      } else {
        null
      }
      val copy = event.copy(properties = copiedProperties)
      val options = event.options
      val copiedOptions = if (options != null) {
        deepCopy(options, seen) as MutableMap<String, Any>
      } else {
        null
      }
      copy.options = copiedOptions
      copy
    }

    for (rule in beforeSendRules) {
      try {
        val nextEvent = rule.run(processedEvent)
        if (nextEvent != null) {
          // A callback that returns a different event without options inherits the options of the
          // event it was given.
          if (nextEvent !== processedEvent && nextEvent.options == null) {
            nextEvent.options = processedEvent.options
          }
          processedEvent = nextEvent
          continue
        }
        // A null result is a rejection and the message uses the original event's name. Whether or
        // not a logger exists, control reaches the return below and the event is dropped.
        val logger: AnalyticsLogger? = config?.logger
        if (logger != null) {
          logger.log("Event ${event.event} was rejected in beforeSend function")
          return null
        }
      } catch (e: Throwable) {
        val logger: AnalyticsLogger? = config?.logger
        if (logger != null) {
          val eventName = processedEvent.event
          logger.log("Dropping event '$eventName': beforeSend threw ${e.javaClass.name}.")
        }
      }
      // The first callback that returns null or throws ends processing, and later callbacks never
      // run.
      return null
    }

    // Example: with uuid U given and the processed event carrying V, the result is a copy with U
    // and the processed event's options. A null or equal uuid returns the processed event itself.
    return if (uuid != null && processedEvent.uuid != uuid) {
      processedEvent.let { current ->
        current.copy(
          uuid = uuid
        )
      }.also { beforeSendCurrent ->
        beforeSendCurrent.options = processedEvent.options
      }
    } else {
      processedEvent
    }
  }

  public companion object {
    init {
      AnalyticsCore()
    }

    @JvmField
    public val RESERVED_PROPERTIES: Set<String> = setOf(
      "\$feature_flag",
      "\$feature_flag_response",
      "\$feature_flag_has_experiment",
      "\$feature_flag_id",
      "\$feature_flag_version",
      "\$feature_flag_reason",
      "\$feature_flag_request_id",
      "\$feature_flag_evaluated_at",
      "\$feature_flag_error",
      "locally_evaluated",
      "\$groups",
      "\$process_person_profile",
      "\$cookieless_mode",
      "\$ignore_sent_at",
      "\$product_tour_id",
      "\$geoip_disable",
      "\$session_id",
      "\$window_id",
      "\$lib",
      "\$lib_version",
    )

    init {
      LinkedHashSet<String>()
    }

    // Copies maps, lists and arrays recursively; seen maps each original to its copy so shared and cyclic parts stay shared.
    @JvmStatic
    public fun deepCopy(value: Any?, seen: IdentityHashMap<Any, Any?>): Any? {
      if (value == null) return null

      // Each container is registered in seen before its children are copied, so a map holding
      // itself gets a copy holding that copy, and the recursion ends.
      seen[value]?.let { return it }

      // Anything that is not a map, list or array, such as a string, number or custom object, is
      // returned as the same instance.
      return when (value) {
        is Map<*, *> -> {
          // Sorted maps keep their comparator in a TreeMap, and other maps become a LinkedHashMap
          // that keeps the source's order. Keys are reused; only values are copied.
          val destination: MutableMap<Any?, Any?> = when (value) {
            is SortedMap<*, *> -> TreeMap<Any?, Any?>(value.comparator() as Comparator<in Any?>?)
            else -> LinkedHashMap<Any?, Any?>(value.size)
          }

          seen[value] = destination
          value.forEach { (key, innerValue) ->
            destination[key] = deepCopy(innerValue, seen)
          }
          destination
        }

        is List<*> -> {
          val destination = ArrayList<Any?>(value.size)
          seen[value] = destination
          value.forEach { innerValue ->
            destination.add(deepCopy(innerValue, seen))
          }
          destination
        }

        is Array<*> -> {
          val componentType = value.javaClass.componentType
          val destination = ReflectArray.newInstance(componentType, value.size)
          seen[value] = destination

          value.forEachIndexed { index, innerValue ->
            val deepCopiedValue = deepCopy(innerValue, seen)
            // A copied element is stored only if it fits the component type. Example: a LinkedList
            // inside a LinkedList[] copies to an ArrayList, which does not fit, so the original
            // LinkedList is stored.
            val storedValue = if (componentType.isInstance(deepCopiedValue)) {
              deepCopiedValue
            } else {
              innerValue
            }
            ReflectArray.set(destination, index, storedValue)
          }
          destination
        }

        is BooleanArray -> {
          // Primitive arrays hold no references, so one arraycopy into a new array of the same
          // type is a full copy.
          val size = ReflectArray.getLength(value)
          ReflectArray.newInstance(value.javaClass.componentType, size).also {
            System.arraycopy(value, 0, it, 0, size)
            seen[value] = it
          }
        }
        is ByteArray -> {
          val size = ReflectArray.getLength(value)
          ReflectArray.newInstance(value.javaClass.componentType, size).also {
            System.arraycopy(value, 0, it, 0, size)
            seen[value] = it
          }
        }
        is CharArray -> {
          val size = ReflectArray.getLength(value)
          ReflectArray.newInstance(value.javaClass.componentType, size).also {
            System.arraycopy(value, 0, it, 0, size)
            seen[value] = it
          }
        }
        is ShortArray -> {
          val size = ReflectArray.getLength(value)
          ReflectArray.newInstance(value.javaClass.componentType, size).also {
            System.arraycopy(value, 0, it, 0, size)
            seen[value] = it
          }
        }
        is IntArray -> {
          val size = ReflectArray.getLength(value)
          ReflectArray.newInstance(value.javaClass.componentType, size).also {
            System.arraycopy(value, 0, it, 0, size)
            seen[value] = it
          }
        }
        is LongArray -> {
          val size = ReflectArray.getLength(value)
          ReflectArray.newInstance(value.javaClass.componentType, size).also {
            System.arraycopy(value, 0, it, 0, size)
            seen[value] = it
          }
        }
        is FloatArray -> {
          val size = ReflectArray.getLength(value)
          ReflectArray.newInstance(value.javaClass.componentType, size).also {
            System.arraycopy(value, 0, it, 0, size)
            seen[value] = it
          }
        }
        is DoubleArray -> {
          val size = ReflectArray.getLength(value)
          ReflectArray.newInstance(value.javaClass.componentType, size).also {
            System.arraycopy(value, 0, it, 0, size)
            seen[value] = it
          }
        }
        else -> value
      }
    }
  }
}
