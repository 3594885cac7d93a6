/*
 * Exposes one number property of a Rive view-model instance as a Double, converting to and from
 * Rive's Float. Reads take the first value of the path's number flow, and writes call setNumber.
 * Listeners run as coroutines in one shared main-dispatcher scope.
 */
package com.jalderix.nitro.rive

import app.rive.ViewModelInstance
import com.jalderix.nitro.core.Promise
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.cancelChildren
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.launch
import kotlinx.coroutines.runBlocking
import unnamed.MainDispatcher
import unnamed.MultiCaseSuspendLambda

/** The number property at [path] of a Rive view-model [instance]; Rive keeps numbers as Float. */
class HybridViewModelNumberProperty(val instance: ViewModelInstance, val path: String) :
    HybridViewModelNumberPropertySpec() {
  /**
   * SupervisorJob keeps one failing listener from cancelling the others.
   */
  private val listeners = CoroutineScope(MainDispatcher.instance + SupervisorJob())

  /**
   * runBlocking blocks the calling thread until the flow emits its first value.
   */
  override fun getValue(): Double = runBlocking { instance.getNumberFlow(path).first() }.toDouble()

  override fun setValue(value: Double) = instance.setNumber(path, value.toFloat())

  override fun set(value: Double) = setValue(value)

  override fun setValueAsync(value: Double): Promise<Unit> = Promise.async { setValue(value) }

  @Suppress("UNCHECKED_CAST")
  override fun getValueAsync(): Promise<Double> =
      Promise.async(run = MultiCaseSuspendLambda(this, null, 10) as suspend () -> Double)

  override fun addListener(onChanged: (value: Double) -> Unit): () -> Unit {
    val job = listeners.launch { instance.getNumberFlow(path).collect { onChanged(it.toDouble()) } }
    return { job.cancel() }
  }

  /**
   * Only the children are cancelled, so the scope stays usable for later addListener calls.
   */
  override fun removeListeners() = listeners.coroutineContext.cancelChildren()
}
