// Stand-in for a Compose slider's state: its measured size and its current value.
package unnamed

import java.util.concurrent.atomic.AtomicInteger

class SubscriptionContext {
  @JvmField val width = AtomicInteger()
  @JvmField val height = AtomicInteger()
  @JvmField val priceState = FloatState()

  /** Takes the new value and tells the callback. */
  fun onValueChange(callback: (Any?) -> Any?, value: Float) {
    priceState.floatValue = value
    callback(value)
  }
}

/** Compose's FloatState. */
class FloatState(var floatValue: Float = 0f)
