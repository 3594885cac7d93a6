/*
 * Drives MultiCaseSuspendLambda under Robolectric, one group of kinds per test; the integer kind
 * picks the suspend task it runs on the captured object. run invokes the lambda under runBlocking
 * and returns its value or rethrows its failure. start hands the lambda a bare completion that
 * records the Result, so a test can see COROUTINE_SUSPENDED and resume the parked continuation
 * itself.
 */
package unnamed

import android.content.Context
import android.content.SharedPreferences
import android.database.sqlite.SQLiteDatabase
import android.os.Vibrator
import app.rive.ViewModelInstance
import com.jalderix.nitro.rive.HybridFallbackFont
import com.jalderix.nitro.rive.HybridRiveImage
import com.jalderix.nitro.rive.HybridRiveView
import com.jalderix.nitro.rive.HybridViewModelBooleanProperty
import com.jalderix.nitro.rive.HybridViewModelColorProperty
import com.jalderix.nitro.rive.HybridViewModelEnumProperty
import com.jalderix.nitro.rive.HybridViewModelListProperty
import com.jalderix.nitro.rive.HybridViewModelStringProperty
import expo.modules.haptics.HapticsModule
import java.io.File
import java.io.IOException
import kotlin.coroutines.Continuation
import kotlin.coroutines.EmptyCoroutineContext
import kotlin.coroutines.intrinsics.COROUTINE_SUSPENDED
import kotlin.coroutines.intrinsics.suspendCoroutineUninterceptedOrReturn
import kotlin.coroutines.resume
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertArrayEquals
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertSame
import org.junit.Assert.assertThrows
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class MultiCaseSuspendLambdaTest {
  private val context: Context = RuntimeEnvironment.getApplication()
  /**
   * Each key holds the value that its property kind reads back, so any key a test names must exist
   * here.
   */
  private val instance =
      ViewModelInstance(mapOf("on" to true, "tint" to -16777216, "mood" to "calm", "items" to listOf(1, 2, 3), "title" to "Otter"))

  /**
   * suspendCoroutineUninterceptedOrReturn passes runBlocking's continuation straight to invoke. A
   * value returned directly comes back at once, and a suspended case resumes runBlocking later.
   */
  private fun run(captured: Any?, kind: Int): Any? = runBlocking {
    suspendCoroutineUninterceptedOrReturn { MultiCaseSuspendLambda(captured, null, kind).invoke(it) }
  }

  /** Starts the lambda with a completion that keeps its outcome; returns what invoke returned. */
  private fun start(captured: Any?, kind: Int, outcome: MutableList<Result<Any?>>): Any? =
      MultiCaseSuspendLambda(captured, null, kind).invoke(Continuation<Any?>(EmptyCoroutineContext) { outcome.add(it) })

  @Test
  fun readsTheFirstValueOfEachPropertyKind() {
    // Kinds 6, 7, 8 and 11 return the stored value, and the Int color comes back as a Double, so
    // -16777216 reads as -1.6777216E7. Kind 9 gives 3.0 for the three-item list.
    assertEquals(true, run(HybridViewModelBooleanProperty(instance, "on"), 6))
    assertEquals(-1.6777216E7, run(HybridViewModelColorProperty(instance, "tint"), 7))
    assertEquals("calm", run(HybridViewModelEnumProperty(instance, "mood"), 8))
    assertEquals(3.0, run(HybridViewModelListProperty(instance, "items"), 9))
    assertEquals("Otter", run(HybridViewModelStringProperty(instance, "title"), 11))
  }

  @Test
  fun loadsFontAndImageBytes() {
    // Kind 3 loads the temp file's file: URI directly and kind 4 loads it through an ImageSource;
    // both must yield the file's exact bytes.
    val url = File.createTempFile("asset", ".bin").apply { writeBytes(byteArrayOf(1, 2, 3)) }.toURI().toString()
    assertArrayEquals(byteArrayOf(1, 2, 3), (run(url, 3) as HybridFallbackFont).bytes)
    assertArrayEquals(byteArrayOf(1, 2, 3), (run(ImageSource(url), 4) as HybridRiveImage).bytes)
  }

  @Test
  fun setsUpTheRiveViewAndPassesItsResultThrough() {
    val view = HybridRiveView(context)
    val result = run(view, 5)
    assertNotNull(result)
    assertSame(view.view, result)
  }

  @Test
  fun removesMigratedKeysAndDeletesTheEmptiedStore() {
    val prefs = context.getSharedPreferences("legacy", Context.MODE_PRIVATE)
    prefs.edit().putString("a", "1").putString("b", "2").putString("c", "3").commit()
    val keys = mutableSetOf("a", "b")
    // Kind 0 removes each listed key from the lazily supplied store, empties the key set and
    // returns Unit. The file stays because c remains.
    assertEquals(Unit, run(PreferenceMigrator(lazyOf(prefs), keys, context, "legacy"), 0))
    assertEquals(setOf("c"), prefs.all.keys)
    assertTrue(keys.isEmpty())
    val file = File(context.dataDir, "shared_prefs/legacy.xml")
    assertTrue(file.exists())

    // This store delegates everything to prefs except commit, which reports false. The migrator
    // then throws IOException and leaves its key set as it was.
    val failing = object : SharedPreferences by prefs {
      override fun edit() = object : SharedPreferences.Editor by prefs.edit() {
        override fun commit() = false
      }
    }
    val kept = mutableSetOf("c")
    assertThrows(IOException::class.java) { run(PreferenceMigrator(lazyOf(failing), kept, context, "legacy"), 0) }
    assertEquals(setOf("c"), kept)

    // A null key set clears every key, and once the store is empty the migrator deletes its XML
    // file.
    run(PreferenceMigrator(lazyOf(prefs), null, context, "legacy"), 0)
    assertTrue(prefs.all.isEmpty())
    assertFalse(file.exists())
  }

  @Test
  fun passesCapturedSuspendWorkThrough() {
    // Kinds 1 and 13 take another lambda as the captured value and return what it produces. Kind
    // 12 returns a query's column names, here from an empty in-memory table.
    assertEquals("Otter", run(MultiCaseSuspendLambda(HybridViewModelStringProperty(instance, "title"), null, 11), 1))
    assertEquals(3.0, run(MultiCaseSuspendLambda(HybridViewModelListProperty(instance, "items"), null, 9), 13))
    val db = SQLiteDatabase.create(null)
    db.execSQL("CREATE TABLE call (id INTEGER, caller TEXT)")
    assertEquals(listOf("id", "caller"), run(ColumnNamesSource(db, "SELECT * FROM call"), 12))
  }

  @Test
  fun playsTheSelectionHaptic() {
    // Kind 2 plays the haptic and returns Unit, and the shadow vibrator records that vibration
    // started.
    assertEquals(Unit, run(HapticsModule(context), 2))
    assertTrue(shadowOf(context.getSystemService(Vibrator::class.java)).isVibrating)
  }

  @Test
  fun writesThePendingPairOnceReadyThenRaisesDone() {
    val source = TextSource(TextState(TextSnapshot("draft", 42)))
    val sink = TextSink()
    // Kind 14 writes the source's pending text and number to the sink once and leaves the source's
    // loading flag true.
    assertEquals(Unit, run(RiveViewModelController(source, sink), 14))
    assertEquals(listOf("draft" to 42L), sink.written)
    assertTrue(source.loading.value)

    var parked: Continuation<Any?>? = null
    // The first argument parks the continuation and returns COROUTINE_SUSPENDED, so kind 15
    // suspends with done still false. Resuming with TimeValue(7) writes the pair as 7L, sets done
    // and completes the outer continuation with Unit.
    val loader = ResultLoader({ parked = it; COROUTINE_SUSPENDED }, sink)
    val outcome = ArrayList<Result<Any?>>()
    assertSame(COROUTINE_SUSPENDED, start(loader, 15, outcome))
    assertFalse(loader.done)
    parked!!.resume("sent" to TimeValue(7))
    assertEquals(listOf("draft" to 42L, "sent" to 7L), sink.written)
    assertTrue(loader.done)
    assertEquals(listOf(Result.success(Unit)), outcome)
  }

  @Test
  fun waitsUntilResumedFromOutside() {
    val holder = CancellableHolder()
    val outcome = ArrayList<Result<Any?>>()
    // Kind 16 sets the holder's flow to true, leaves its continuation in the holder and suspends.
    // The completion stays empty until that continuation is resumed from outside.
    assertSame(COROUTINE_SUSPENDED, start(holder, 16, outcome))
    assertTrue(holder.state.flow.value)
    assertTrue(outcome.isEmpty())
    holder.continuation!!.resume(Unit)
    assertEquals(listOf(Result.success(Unit)), outcome)
  }
}
