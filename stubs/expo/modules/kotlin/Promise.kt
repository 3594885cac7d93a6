// Stand-in for Expo's Promise (the JS side's promise a module settles) and the host's side of it.
package expo.modules.kotlin

import java.util.concurrent.CountDownLatch
import java.util.concurrent.TimeUnit

interface Promise {
  fun resolve(value: Any?)

  fun reject(code: String, message: String?, cause: Throwable?)
}

/** The promise the host hands a module's async function; JS awaits it. */
class HostPromise : Promise {
  private val settled = CountDownLatch(1)
  @Volatile var value: Any? = null
    private set
  @Volatile var code: String? = null
    private set
  @Volatile var message: String? = null
    private set

  override fun resolve(value: Any?) {
    this.value = value
    settled.countDown()
  }

  override fun reject(code: String, message: String?, cause: Throwable?) {
    this.code = code
    this.message = message
    settled.countDown()
  }

  /** Waits until the module settles it, as JS awaits. */
  fun await(): HostPromise = apply { check(settled.await(10, TimeUnit.SECONDS)) { "promise never settled" } }
}
