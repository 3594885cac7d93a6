// Stand-in for Nitro's Promise: settled once, made from async work, awaited by JS through its listeners.
package com.jalderix.nitro.core

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch

class Promise<T> {
  private var result: Result<T>? = null
  private val listeners = ArrayList<(Result<T>) -> Unit>()

  fun resolve(value: T) = settle(Result.success(value))

  fun reject(error: Throwable) = settle(Result.failure(error))

  fun then(listener: (T) -> Unit): Promise<T> = listen { it.onSuccess(listener) }

  fun catch(listener: (Throwable) -> Unit): Promise<T> = listen { it.onFailure(listener) }

  /**
   * The outcome and the listeners live only in Kotlin here, whereas Nitro's Promise keeps its
   * state in its native (C++) part.
   */
  private fun settle(outcome: Result<T>) {
    val heard = synchronized(this) {
      if (result != null) return
      result = outcome
      listeners.toList().also { listeners.clear() }
    }
    heard.forEach { it(outcome) }
  }

  private fun listen(listener: (Result<T>) -> Unit): Promise<T> {
    val done = synchronized(this) { result.also { if (it == null) listeners.add(listener) } }
    if (done != null) listener(done)
    return this
  }

  companion object {
    private val defaultScope = CoroutineScope(Dispatchers.Default)

    /** Runs [run] on [scope] and settles with its outcome. */
    fun <T> async(scope: CoroutineScope = defaultScope, run: suspend () -> T): Promise<T> {
      val promise = Promise<T>()
      scope.launch {
        try {
          promise.resolve(run())
        } catch (e: Throwable) {
          promise.reject(e)
        }
      }
      return promise
    }
  }
}
