/*
 * Checks HybridViewModelNumberProperty against a ViewModelInstance holding speed = 0.5f. The
 * property reads and writes the float at its path as a Double, both directly and through promises,
 * and passes each new value to its listeners. await turns a Promise into a plain result by
 * blocking on a latch that either then or catch releases. A rejected promise therefore returns its
 * error instead of failing the test, and the test fails only if nothing settles within 5 s.
 */
package com.jalderix.nitro.rive

import app.rive.ViewModelInstance
import com.jalderix.nitro.core.Promise
import java.util.concurrent.CountDownLatch
import java.util.concurrent.TimeUnit
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class HybridViewModelNumberPropertyTest {
  private val property = HybridViewModelNumberProperty(ViewModelInstance(mapOf("speed" to 0.5f)), "speed")

  private fun <T> await(promise: Promise<T>): Any? {
    val settled = CountDownLatch(1)
    var outcome: Any? = null
    promise.then { outcome = it; settled.countDown() }.catch { outcome = it; settled.countDown() }
    assertTrue(settled.await(5, TimeUnit.SECONDS))
    return outcome
  }

  @Test
  fun readsAndWritesTheInstanceValueAtItsPath() {
    assertEquals(0.5, property.getValue(), 0.0)
    property.setValue(2.0)
    assertEquals(2.0, property.getValue(), 0.0)
    property.set(3.0)
    assertEquals(3.0, property.getValue(), 0.0)
    assertEquals(Unit, await(property.setValueAsync(0.25)))
    assertEquals(0.25, property.getValue(), 0.0)
    property.setValue(0.1)
    // The value is stored as a Float, so 0.1 reads back as that float's exact Double value,
    // 0.10000000149011612.
    assertEquals(0.10000000149011612, await(property.getValueAsync()))
  }

  @Test
  fun listenersHearNewValuesUntilStopped() {
    val heard = ArrayList<Double>()
    val viaNative = ArrayList<Double>()
    val others = ArrayList<Double>()
    val stop = property.addListener { heard.add(it) }
    val addListenerCxx =
        HybridViewModelNumberPropertySpec::class.java
            .getDeclaredMethod("addListener_cxx", Func_void_double::class.java)
            .apply { isAccessible = true }
    // addListener_cxx is reached through reflection on the spec class. It returns a Func_void that
    // unsubscribes when invoked.
    val unsubscribe = addListenerCxx.invoke(property, Func_void_double { viaNative.add(it) }) as Func_void
    property.addListener { others.add(it) }
    property.setValue(1.0)
    stop()
    unsubscribe()
    property.setValue(2.0)
    property.removeListeners()
    property.setValue(3.0)
    // Each listener hears the current 0.5 when it subscribes, then 1.0. The first two stop before
    // 2.0, and removeListeners silences the third before 3.0.
    assertEquals(listOf(0.5, 1.0), heard)
    assertEquals(listOf(0.5, 1.0), viaNative)
    assertEquals(listOf(0.5, 1.0, 2.0), others)
  }
}
