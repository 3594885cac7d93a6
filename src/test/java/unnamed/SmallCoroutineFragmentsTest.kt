/*
 * Tests for hand-built coroutine pieces and a secure-store wrapper. UnparkingResumer serves both
 * as a JobHandle and as a Continuation: resuming it is what completes the job, runs its completion
 * handlers, resumes joiners and unparks the thread that created it. StateOwner.handleState
 * suspends the caller in its waiting continuation until that continuation is resumed; the result
 * it gets decides whether the state changes. The caller helper builds a ContinuationFrame that
 * passes its outcome to a lambda, so tests can observe what a suspended call was resumed with. The
 * secure-store test runs the suspending wrappers under runBlocking.
 */
package unnamed

import expo.modules.securestore.SecureStoreOptions
import java.util.concurrent.CancellationException
import java.util.concurrent.locks.LockSupport
import kotlin.concurrent.thread
import kotlin.coroutines.Continuation
import kotlin.coroutines.EmptyCoroutineContext
import kotlin.coroutines.intrinsics.COROUTINE_SUSPENDED
import kotlin.coroutines.resume
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertSame
import org.junit.Assert.assertThrows
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment

@RunWith(RobolectricTestRunner::class)
class SmallCoroutineFragmentsTest {
  /**
   * Each resumer records the current thread as the one to unpark, so it must be built on the
   * thread that will wait.
   */
  private fun resumer() = UnparkingResumer(ExecutionContext(EmptyCoroutineContext), Thread.currentThread(), LoopHandle())

  /** A caller's frame that hands what it is resumed with to [done]. */
  private fun caller(done: (Result<Any?>) -> Unit) =
      object : ContinuationFrame(Continuation(EmptyCoroutineContext, done)) {
        // Rethrowing a failure from invokeSuspend lets the frame report it as a failed Result; a
        // success is passed through unchanged.
        override fun invokeSuspend(result: Any?) = result.also { ResultChecks.throwOnFailure(it) }
      }

  @Test
  fun jobHandleCancelsJoinsAndRunsItsCompletionHandlers() {
    val coroutine = resumer()
    val handle: JobHandle = coroutine
    assertEquals(JobState.Active, handle.state)
    val causes = ArrayList<Any?>()
    handle.registerHandler { causes.add(it) }
    var cancelling = 0
    handle.attachHandler(true, false) { cancelling++ }
    var joined = false
    // Joining an active job suspends, and the joiner stays parked until the job completes.
    assertSame(COROUTINE_SUSPENDED, handle.awaitResult(caller { joined = true }))

    // Cancelling only moves the job to Cancelling and runs the handler attached with the first
    // flag true; completion handlers and joiners wait for the real end.
    handle.cancelWith(CancellationException("stop"))
    assertEquals(JobState.Cancelling, handle.state)
    assertEquals(1, cancelling)
    assertEquals("stop", handle.cancellationCause.message)
    assertTrue(causes.isEmpty() && !joined)

    (coroutine as Continuation<Any?>).resume(Unit)
    assertEquals(JobState.Completed, handle.state)
    assertTrue(joined)
    assertEquals("stop", (causes.single() as CancellationException).message)
  }

  @Test
  fun unparkingResumerWakesTheParkedThreadWhenResumedElsewhere() {
    val coroutine = resumer()
    val started = System.nanoTime()
    // The resume happens on another thread, so this thread can only wake early if the resumer
    // unparks it.
    thread { (coroutine as Continuation<Any?>).resume(42) }
    // Each park may last up to 5 s. Finishing well under 4 s shows that the wake came from an
    // unpark and not from the timeout.
    while ((coroutine as JobHandle).isActive) LockSupport.parkNanos(5_000_000_000L)
    assertTrue(System.nanoTime() - started < 4_000_000_000L)
    assertEquals(JobState.Completed, (coroutine as JobHandle).state)
  }

  @Test
  fun ownerContinuationResumesTheOwnersStateCall() {
    val owner = StateOwner()
    val entry = StateEntry()
    var got: Result<Any?>? = null
    // The first handleState call suspends and leaves state untouched until the waiting
    // continuation is resumed.
    assertSame(COROUTINE_SUSPENDED, owner.handleState(entry, false, caller { got = it }))
    assertNull(owner.state)
    // A successful resume stores the entry and returns it to the suspended caller.
    owner.waiting!!.resumeWith(Result.success(Unit))
    assertSame(entry, owner.state)
    assertSame(entry, got!!.getOrThrow())

    owner.handleState(StateEntry(), false, caller { got = it })
    // A failed resume leaves the previous entry in place and passes the exception on to the
    // caller.
    owner.waiting!!.resumeWith(Result.failure(IllegalStateException("gone")))
    assertSame(entry, owner.state)
    assertEquals("gone", got!!.exceptionOrNull()!!.message)
  }

  @Test
  fun secureStoreSetsAnItemAndReadsItBackPerService() = runBlocking {
    val store = SecureStoreHandler(RuntimeEnvironment.getApplication())
    // Items are stored per service name, so the same key under another service reads back as null.
    SecureStoreCoroutine(store, "s3cret", "token", SecureStoreOptions("vault"))
    assertEquals("s3cret", SecureStoreReadCoroutine(store, "token", SecureStoreOptions("vault")))
    assertNull(SecureStoreReadCoroutine(store, "token", SecureStoreOptions("other")))

    // A null key is refused with an InvalidKeyException whose code is checked below.
    val refused = assertThrows(InvalidKeyException::class.java) { runBlocking { SecureStoreCoroutine(store, "x", null, SecureStoreOptions()) } }
    assertEquals(24, refused.code)
  }
}
