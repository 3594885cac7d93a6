/*
 * Runs ModuleSuspendTask, whose trailing integer picks an operation, by calling invoke with a
 * receiver and a continuation that ignores results. The scope uses the unconfined dispatcher, so
 * launched work starts in the test thread. Work posted to the main looper runs only when the
 * looper is idled. Tasks that finish without suspending return their value from invoke, which is
 * how the image test reads its drawable.
 */
package unnamed

import android.database.DatabaseUtils
import android.database.sqlite.SQLiteDatabase
import android.graphics.Bitmap
import android.graphics.Color
import android.graphics.PorterDuff
import android.graphics.PorterDuffColorFilter
import android.graphics.drawable.BitmapDrawable
import android.os.Looper
import android.widget.ImageView
import com.facebook.react.bridge.ReactApplicationContext
import expo.modules.image.records.ImageLoadOptions
import expo.modules.ui.DatePickerResult
import expo.modules.ui.state.ObservableState
import java.io.File
import java.net.URL
import java.util.Calendar
import kotlin.coroutines.Continuation
import kotlin.coroutines.EmptyCoroutineContext
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertSame
import org.junit.Assert.assertThrows
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowLog

@RunWith(RobolectricTestRunner::class)
class ModuleSuspendTaskTest {
  private val app = RuntimeEnvironment.getApplication()
  /**
   * Resumption is ignored; results are checked through callbacks, shared state or the value invoke
   * returns.
   */
  private val cont = Continuation<Any?>(EmptyCoroutineContext) {}
  /**
   * Unconfined starts coroutines in the calling thread until they suspend, so collectors see a new
   * state value before the assignment returns.
   */
  private val scope = CoroutineScope(Dispatchers.Unconfined + Job())

  /**
   * Each call overwrites the same i.png with a blank bitmap of the given size.
   */
  private fun png(w: Int, h: Int) =
      File(app.filesDir, "i.png").apply { outputStream().use { Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, it) } }

  @Test
  fun bitmapsLoadFromAUrlOrReachTheCallbackAsNull() {
    val got = ArrayList<Any?>()
    val callback = TaggedCallback(0, { b: Any? -> got.add(b) })
    ModuleSuspendTask(png(3, 2).toURI().toURL(), callback, null, 0).invoke(scope, cont)
    // A URL to a missing file gives the callback null instead of throwing.
    ModuleSuspendTask(URL("file:/missing.png"), callback, null, 0).invoke(scope, cont)
    assertEquals(3, (got[0] as Bitmap).width)
    assertNull(got[1])
  }

  @Test
  fun blockStoreDeletesTheBytesAndReportsSuccess() {
    val client = PlayServicesClient().apply { stored["k"] = byteArrayOf(1) }
    var done = false
    // The failure lambda rethrows, so any error fails the test.
    val callback = ResultCallback({ done = true }, { throw it as Throwable })
    ModuleSuspendTask(client, RequestParams(listOf("k"), false), callback, null, 2).invoke(scope, cont)
    // The success callback runs only after the main looper is idled.
    shadowOf(Looper.getMainLooper()).idle()
    assertTrue(done && client.stored.isEmpty())
  }

  @Test
  fun pickersTurnSelectionsIntoDatesAndRanges() {
    val base = Calendar.getInstance().apply { set(2024, 0, 2, 3, 4, 5) }.timeInMillis
    var picked: DatePickerResult? = null
    // The picked time replaces hour and minute, while day and seconds come from base: day 2,
    // 13:45, 5 seconds.
    ModuleSuspendTask(base, TimeSelection(13, 45), { r: DatePickerResult -> picked = r }, null, 3).invoke(scope, cont)
    val date = Calendar.getInstance().apply { timeInMillis = picked!!.date!! }
    assertEquals(listOf(2, 13, 45, 5), listOf(Calendar.DAY_OF_MONTH, Calendar.HOUR_OF_DAY, Calendar.MINUTE, Calendar.SECOND).map(date::get))
    // Hour 25 is out of range and raises IllegalArgumentException.
    assertThrows(IllegalArgumentException::class.java) { ModuleSuspendTask(base, TimeSelection(25, 0), { _: Any? -> }, null, 3).invoke(scope, cont) }

    val range = DateRangeSelection(1L, 2L)
    ModuleSuspendTask(range, 5L, 9L, null, 4).invoke(scope, cont)
    ModuleSuspendTask(range, 9L, 5L, null, 4).invoke(scope, cont)
    // After both calls the range is 5 to 9, so the reversed pair does not leave start after end.
    assertEquals(listOf(5L, 9L), listOf(range.start, range.end))

    val picker = TimeSelection(0, 0)
    val flag = IdentityHolder()
    // The same task is invoked twice. The first invoke leaves the picker unchanged and the second
    // copies 7:30, so state kept between invokes decides the outcome.
    val sync = ModuleSuspendTask(flag, picker, TimeSelection(7, 30), null, 14)
    sync.invoke(scope, cont)
    assertEquals(0, picker.hour)
    sync.invoke(scope, cont)
    assertEquals(listOf(7, 30), listOf(picker.hour, picker.minute))
  }

  @Test
  fun imagesLoadFittedAndTinted() {
    // The 4×8 image fitted into 2×2 keeps its aspect ratio: the scale is min(2/4, 2/8) = 0.25,
    // which gives 1×2.
    val call = ImageLoadCall(ImageLoadOptions(maxWidth = 2, maxHeight = 2, tintColor = Color.RED))
    val drawable = ModuleSuspendTask(ReactApplicationContext(app), png(4, 8).toURI().toString(), call, null).invoke(scope, cont) as BitmapDrawable
    assertEquals(listOf(1, 2), listOf(drawable.bitmap.width, drawable.bitmap.height))
    // The tint becomes a red SRC_IN color filter on the drawable.
    assertEquals(PorterDuffColorFilter(Color.RED, PorterDuff.Mode.SRC_IN), drawable.colorFilter)
  }

  @Test
  fun valuesAreForwardedBetweenTheirHolders() {
    val target = TargetState()
    // This kind takes a TargetScope as its receiver instead of the coroutine scope and copies 7
    // into the target.
    ModuleSuspendTask(target, 7L, null, 6).invoke(TargetScope(), cont)
    assertEquals(7L, target.value)

    val store = ValueStore()
    val observer = ValueObserver()
    // The returned Job keeps a two-way binding, so a change on either holder shows up in the
    // other.
    assertTrue(ModuleSuspendTask(store, observer, null, 7).invoke(scope, cont) is Job)
    store.state.value = "x"
    assertEquals("x", observer.state.value)
    observer.state.value = "y"
    assertEquals("y", store.state.value)

    val controller = RiveStateController(RiveStateSource())
    ModuleSuspendTask(controller, store, null, 11).invoke(scope, cont)
    store.state.value = 1
    // One store change reaches both the controller's source state and its shown value.
    assertEquals(listOf<Any?>(1, 1), listOf(controller.stateSource.state.value, controller.shown))
    ModuleSuspendTask(controller.stateSource, store, null, 12).invoke(scope, cont)
    controller.stateSource.state.value = 2
    assertEquals(2, store.state.value)
  }

  @Test
  fun queriesRunOnTheEngine() {
    // An in-memory database with a single text column.
    val db = SQLiteDatabase.create(null).apply { execSQL("CREATE TABLE t (v TEXT)") }
    val insert = "INSERT INTO t VALUES (?)"
    ModuleSuspendTask(null, QueryEngine(db), insert, "a", 8).invoke(scope, cont)
    // Kind 9 takes the statement through a ColumnNamesSource; each kind inserts one row, which
    // gives two.
    ModuleSuspendTask(null, QueryEngine(db), ColumnNamesSource(db, insert), "b", 9).invoke(scope, cont)
    assertEquals(2L, DatabaseUtils.queryNumEntries(db, "t"))
  }

  @Test
  fun loadedBitmapsAreShownAndMissingOnesReported() {
    val view = ImageView(app)
    val bitmap = Bitmap.createBitmap(1, 1, Bitmap.Config.ARGB_8888)
    ModuleSuspendTask(bitmap, BitmapLoadTarget("u"), view, null, 10).invoke(scope, cont)
    assertSame(bitmap, (view.drawable as BitmapDrawable).bitmap)
    // A null bitmap leaves one log entry naming the URL under the BitmapLoadTarget tag.
    ModuleSuspendTask(null, BitmapLoadTarget("u"), view, null, 10).invoke(scope, cont)
    assertEquals("No bitmap loaded from u", ShadowLog.getLogsForTag("BitmapLoadTarget").single().msg)
  }

  @Test
  fun textFieldsTakeTheTextWithTheSelectionAtItsEnd() {
    val text = ObservableState(null)
    val selection = ObservableState(null)
    // Here the receiver is the new text, and the selection collapses to its end: start and end are
    // both 3 for "abc".
    ModuleSuspendTask(text, selection, null, 13).invoke("abc", cont)
    assertEquals("abc", text.value)
    assertEquals(mapOf("start" to 3, "end" to 3), selection.value)
  }
}
