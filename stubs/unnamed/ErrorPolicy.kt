// Stand-in for a library's status callback contract and the status it delivers (a value and its type).
package unnamed

interface ErrorPolicy {
  fun onError(error: Exception): Boolean

  fun onStatus(event: StatusEvent): Boolean
}

class StatusEvent(@JvmField val value: Any?, @JvmField val type: Int)
