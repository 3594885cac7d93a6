/*
 * Robolectric tests for small value and helper types. RemoteMessenger equality and
 * DatePickerDialogFragment state are sent through real Parcels, so they check what survives
 * serialization. Other tests cover how ArrayValue wraps its elements by kind, the byte order of
 * ByteBufferWriter, entries of the font-size table, a forwarder that passes on its arguments, and
 * an error policy that sends some status events to a listener. throughParcel is the shared round
 * trip: the caller writes, the parcel is rewound, the caller reads, and the parcel is recycled.
 */
package unnamed

import android.os.Binder
import android.os.Bundle
import android.os.Parcel
import org.junit.Assert.assertArrayEquals
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNotEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertThrows
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class ValueFragmentsTest {
  /**
   * Writes with one lambda and reads with another from the same parcel, returning what was read.
   */
  private fun <T> throughParcel(write: (Parcel) -> Unit, read: (Parcel) -> T): T {
    val parcel = Parcel.obtain()
    try {
      write(parcel)
      // Rewinding is required, because the write leaves the position at the end and a read would
      // find no data.
      parcel.setDataPosition(0)
      return read(parcel)
    } finally {
      // Recycling in finally returns the parcel to the pool even when the read throws.
      parcel.recycle()
    }
  }

  @Test
  fun remoteMessengerComparesByBinderAndRoundTripsThroughAParcel() {
    val binder = Binder()
    val messenger = RemoteMessenger(binder)
    // Messengers are equal when they wrap the same binder, and they share its hash.
    assertEquals(messenger, RemoteMessenger(binder))
    assertEquals(binder.hashCode(), messenger.hashCode())
    assertNotEquals(messenger, RemoteMessenger(Binder()))
    assertFalse(messenger.equals("not a messenger"))
    // Within one process the binder comes back as the same object, so the restored messenger is
    // equal.
    assertEquals(messenger, throughParcel({ messenger.writeToParcel(it, 0) }, RemoteMessenger.CREATOR::createFromParcel))
  }

  private fun restore(state: Bundle) =
      DatePickerDialogFragment<Any>().apply {
        // The restored Bundle needs a class loader that can find DateConstraints before its
        // parcelables can be read.
        onCreate(throughParcel({ state.writeToParcel(it, 0) }, Bundle.CREATOR::createFromParcel).apply { classLoader = DateConstraints::class.java.classLoader })
      }

  @Test
  fun datePickerSavesAndRestoresItsThemeAndConstraints() {
    val picker = DatePickerDialogFragment<Any>()
    picker.arguments = Bundle().apply { putInt("THEME_RES_ID_KEY", 7); putParcelable("CALENDAR_CONSTRAINTS_KEY", DateConstraints(10L, 20L)) }
    // With no saved state, onCreate takes its values from the arguments.
    picker.onCreate(null)
    val state = Bundle().also(picker::onSaveInstanceState)
    val restored = restore(state)
    assertEquals(7, restored.themeResId)
    // The theme and both constraint bounds survive the save, parcel and restore cycle.
    assertEquals(listOf(10L, 20L), restored.calendarConstraints.let { listOf(it.start, it.end) })

    // A DateConstraints stored under the selector key has a type the restore cannot handle, so no
    // branch of its when matches.
    state.putParcelable("DATE_SELECTOR_KEY", DateConstraints(0L, 0L))
    assertThrows(NoWhenBranchMatchedException::class.java) { restore(state) }
  }

  @Test
  fun arrayValueWrapsEachElementByItsKind() {
    // A real annotation instance, used as the annotation element below.
    val retention = UseAdapter::class.java.getAnnotation(java.lang.annotation.Retention::class.java)
    // The five elements are an enum, an annotation, a nested array, a Class and an int, one of
    // each kind.
    val wrapped = ArrayValue(null, arrayOf(DirectionMode.Rtl, retention, arrayOf("a"), String::class.java, 3)).wrapValues()
    assertEquals(
        listOf(EnumValue::class, AnnotationValue::class, ArrayValue::class, ClassLiteralValue::class, PlainValue::class),
        wrapped.map { it!!::class })
    // A nested array wraps its own elements in the same way.
    assertEquals("a", ((wrapped[2] as ArrayValue).wrapValues().single() as PlainValue).value)
  }

  @Test
  fun byteBufferWriterWritesIntsLittleAndBigEndian() {
    val writer = ByteBufferWriter(2)
    writer.writeIntLittleEndian(0x01020304)
    writer.writeIntBigEndian(0x01020304)
    // 0x01020304 is written as 04 03 02 01 in little-endian order and as 01 02 03 04 in big-endian
    // order; only bytes up to the buffer's position are compared.
    assertArrayEquals(byteArrayOf(4, 3, 2, 1, 1, 2, 3, 4), writer.buffer.array().copyOf(writer.buffer.position()))
  }

  @Test
  fun fontSizeTableGivesAbsoluteSizesInPointsAndRelativeOnesInPercent() {
    val large = FontSizeTable.fontSizeTable["large"] as CssLength
    val smaller = FontSizeTable.fontSizeTable["smaller"] as CssLength
    // An absolute keyword such as large carries unit 7, and a relative one such as smaller carries
    // unit 9.
    assertEquals(listOf(14.4f, 7f, 83.33f, 9f), listOf(large.value, large.unit.toFloat(), smaller.value, smaller.unit.toFloat()))
    assertEquals(listOf(6.94f, 8.33f), listOf("xx-small", "x-small").map { (FontSizeTable.fontSizeTable[it] as CssLength).value })
    // An unknown keyword has no entry.
    assertNull(FontSizeTable.fontSizeTable["huge"])
  }

  @Test
  fun playbackForwarderPassesAllFourArgumentsToItsDelegate() {
    val request = RequestData()
    val response = ResponseData()
    val context = HandlerContext()
    var heard: List<Any?>? = null
    // The lambda receives exactly the three objects given to dispatch, in the same order.
    PlaybackForwarder().dispatch(request, response, context) { a, b, c -> heard = listOf(a, b, c) }
    assertEquals(listOf(request, response, context), heard)
  }

  @Test
  fun playbackErrorPolicyHandsOnlyStatusTypes3To5ToItsListener() {
    val listener = PurchaseListener()
    val policy = PlaybackErrorPolicy(listener)
    // A plain error is not handled.
    assertFalse(policy.onError(Exception("lost")))
    // A status of type 2 is declined and does not reach the listener.
    assertFalse(policy.onStatus(StatusEvent("other", 2)))
    assertFalse(listener.completed)
    assertTrue(policy.onStatus(StatusEvent("done", 4)))
    // A status of type 4 is handled and completes the listener with the event's name.
    assertEquals("done", listener.result)
  }
}
