// Stand-in for Expo's JNI promise: settles once, handing the value or the coded error to the JS side's callback.
package expo.modules.kotlin.jni

import expo.modules.kotlin.exception.CodedException
import java.util.concurrent.atomic.AtomicBoolean

class PromiseImpl(private val settle: (Any?, CodedException?) -> Unit) {
  /** Set once the promise is settled. */
  @JvmField val wasSettled = AtomicBoolean(false)

  fun resolve(value: Any?) {
    if (wasSettled.compareAndSet(false, true)) settle(value, null)
  }

  /** Rejects. */
  fun reject(error: CodedException) {
    if (wasSettled.compareAndSet(false, true)) settle(null, error)
  }
}
