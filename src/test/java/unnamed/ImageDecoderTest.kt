/*
 * Drives ImageDecoder through one buffer cycle. The test takes an input buffer and fills in its
 * bytes, format and timestamp. It then queues the buffer and takes the decoded bitmap from the
 * output side.
 */
package unnamed

import android.graphics.Bitmap
import com.facebook.react.bridge.ReactApplicationContext
import java.io.ByteArrayOutputStream
import java.nio.ByteBuffer
import org.junit.Assert.assertEquals
import org.junit.Assert.assertThrows
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.shadows.ShadowBitmapFactory

@RunWith(RobolectricTestRunner::class)
class ImageDecoderTest {
  /**
   * A 6000×20 PNG, wide enough that both decoders below scale it down.
   */
  private val wide =
      ByteArrayOutputStream().also { Bitmap.createBitmap(6000, 20, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, it) }.toByteArray()

  private fun decode(decoder: ImageDecoder, bytes: ByteArray, format: TrackFormat? = null): BitmapOutputBuffer {
    val input = decoder.dequeueInputBuffer()!!
    input.data = ByteBuffer.wrap(bytes)
    input.format = format
    input.timeUs = 7
    decoder.queueInputBuffer(input)
    return decoder.dequeueOutputBuffer() as BitmapOutputBuffer
  }

  @Test
  fun decodesWithinTheSizeLimitAndReturnsBadDataAsAnError() {
    // Makes Robolectric's BitmapFactory reject bytes that aren't a real image, so the three-byte
    // input raises an error.
    ShadowBitmapFactory.setAllowInvalidImageData(false)
    val decoder = ImageDecoder(null)
    val output = decode(decoder, wide)
    // Without a context the width is halved once, from 6000 to 3000, and the timestamp 7 carries
    // over to the output.
    assertEquals(3000, output.bitmap!!.width)
    assertEquals(7L, output.timeUs)
    output.release()
    val error = assertThrows(ImageDecodingException::class.java) { decode(decoder, byteArrayOf(1, 2, 3)) }
    assertEquals("Could not decode image data with BitmapFactory.", error.message)

    val screen = RuntimeEnvironment.getApplication().resources.displayMetrics
    // With a context the limit comes from the display: for 320×470 it is max(640, 470)·2−1 = 1279,
    // and halving 6000 gives 3000, 1500, then 750.
    val limit = maxOf(screen.widthPixels * 2, screen.heightPixels) * 2 - 1
    val tiled = decode(ImageDecoder(ReactApplicationContext(RuntimeEnvironment.getApplication())), wide, TrackFormat(2, -1))
    assertEquals(generateSequence(6000) { it / 2 }.first { it <= limit }, tiled.bitmap!!.width)
  }
}
