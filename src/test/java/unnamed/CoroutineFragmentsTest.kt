/*
 * Runs coroutine-backed pieces inside runBlocking and checks what they log, store or cancel.
 * ScopedTaskLambda is launched through CoroutineRunner with a kind code that picks its body.
 * BlockSuspendLambda is resumed by hand. Text input sessions start through a suspending bridge
 * that parks the caller until the session resumes or cancels it.
 */
package unnamed

import android.view.View
import kotlin.coroutines.Continuation
import kotlin.coroutines.intrinsics.COROUTINE_SUSPENDED
import kotlin.coroutines.intrinsics.suspendCoroutineUninterceptedOrReturn
import kotlin.coroutines.resume
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.cancelAndJoin
import kotlinx.coroutines.delay
import kotlinx.coroutines.flow.flowOf
import kotlinx.coroutines.launch
import kotlinx.coroutines.runBlocking
import kotlinx.coroutines.yield
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertSame
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment

@RunWith(RobolectricTestRunner::class)
class CoroutineFragmentsTest {
  /**
   * Launches a ScopedTaskLambda for the target in this scope and returns its Job, so each test can
   * join it before reading the log.
   */
  private fun CoroutineScope.run(target: Any?, kind: Int) = CoroutineRunner.launch(this, null, null, ScopedTaskLambda(target, null, kind), 3)

  @Test
  fun scopedTaskKindsRunTheirBodies() = runBlocking {
    val log = ArrayList<Any?>()
    // The join waits for both of the worker's children, so "early" is logged first and "late"
    // still lands before the flow values that follow.
    run(ScopedWorker { launch { delay(5); log.add("late") }; launch { log.add("early") } }, 0).join()
    val offset = OffsetAnimationState(OffsetAnimatable(PackedOffset(0)))
    run(offset, 1).join()
    run(FlowObserver(FlowSource(flowOf(1, 2))) { log.add(it) }, 2).join()
    // FlowWatcher also passes the previous value, which is null for the first emission.
    run(FlowWatcher(FlowSource(flowOf(3, 4))) { previous, current -> log.add(previous to current) }, 3).join()
    run({ _: Continuation<Any?> -> log.add("action") }, 4).join()
    val syncer = ConfigSyncer { section -> log.add(section); "data:$section" }
    run(syncer, 5).join()
    // The animation ends on a packed offset whose upper float is NaN, with the same bit pattern in
    // both halves.
    assertTrue(Float.fromBits((offset.animatable.value.packed ushr 32).toInt()).isNaN())
    assertEquals(PackedOffset(0x7FC000007FC00000L), offset.animatable.value)
    assertEquals(listOf("early", "late", 1, 2, null to 3, 3 to 4, "action", "ui_config", "workflows"), log)
    assertEquals("data:ui_config", syncer.uiConfig)
    assertEquals("data:workflows", syncer.workflows)
  }

  @Test
  fun blockLambdaRunsItsBlockOnceAsALaunchBlock() = runBlocking {
    var calls = 0
    var parked: Continuation<Any?>? = null
    // The block parks its continuation and returns COROUTINE_SUSPENDED, so the job stays active
    // until it is resumed by hand.
    val job = CoroutineRunner.launch(this, null, null, BlockSuspendLambda({ cont -> calls++; parked = cont as Continuation<Any?>; COROUTINE_SUSPENDED }, null, 1), 3)
    yield()
    assertTrue(job.isActive)
    parked!!.resume("done")
    job.join()
    assertEquals(1, calls)
  }

  /**
   * Starts a session from a new coroutine that stays suspended until the session resumes the
   * frame. throwOnFailure rethrows a failed result into that waiting coroutine.
   */
  private fun CoroutineScope.start(session: ViewCoroutineScope, request: SessionRequest) = launch {
    suspendCoroutineUninterceptedOrReturn<Unit> { cont ->
      @Suppress("UNCHECKED_CAST")
      val caller = object : ContinuationFrame(cont as Continuation<Any?>) {
        override fun invokeSuspend(result: Any?) = result.also { ResultChecks.throwOnFailure(it) }
      }
      session.startSession(request, caller)
      COROUTINE_SUSPENDED
    }
  }

  @Test
  fun startingATextInputSessionCancelsThePreviousOne() = runBlocking {
    val view = View(RuntimeEnvironment.getApplication())
    val service = SessionService()
    val session = ViewCoroutineScope(view, service, this)
    val first = start(session, SessionRequest(1))
    yield()
    val second = start(session, SessionRequest(2))
    // This join returns because the second session has replaced the first and ended its coroutine.
    first.join()
    yield()
    assertTrue(first.isCancelled)
    assertTrue(second.isActive)
    assertSame(view, service.view)
    assertEquals(2, service.request!!.inputType)
    assertEquals(2, (session.pending.get() as InputSession).request!!.inputType)
    // Cancelling the live coroutine also clears the pending session slot.
    second.cancelAndJoin()
    assertNull(session.pending.get())
  }
}
