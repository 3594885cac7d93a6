// Stand-in for Expo's JNI promise: settles once, handing the value or the coded error to the JS side's callback.
package expo.modules.kotlin.jni

import expo.modules.kotlin.exception.CodedException
import java.util.concurrent.atomic.AtomicBoolean

class PromiseImpl(private val settle: (Any?, CodedException?) -> Unit) {
  /** Set once the promise is settled. */
  @JvmField val a = AtomicBoolean(false)

  fun resolve(value: Any?) {
    if (a.compareAndSet(false, true)) settle(value, null)
  }

  /** Rejects. */
  fun g(error: CodedException) {
    if (a.compareAndSet(false, true)) settle(null, error)
  }
}
