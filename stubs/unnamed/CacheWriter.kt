// Stand-in for the purchases library's cached result: the last update's result, its date and key sets, and its observer.
package unnamed

import java.util.Date

class CacheWriter {
  @JvmField var updatedAt: Date? = null
  @JvmField var keys: Set<*> = emptySet<Any>()
  @JvmField var otherKeys: Set<*> = emptySet<Any>()
  @JvmField var result: UpdateResult? = null

  fun update(date: Date, keys: Set<*>, otherKeys: Set<*>, result: UpdateResult) = synchronized(this) {
    updatedAt = date
    this.keys = keys
    this.otherKeys = otherKeys
    this.result = result
  }
}

class UpdateResult

class ResultObserver(@JvmField val onResult: (UpdateResult) -> Any?)

class ResultHolder(@JvmField val target: Any?)
