/*
 * Tests how AudioStream capture starts and stops through AudioCaptureStartCoroutine with a fake
 * recorder. stream() builds a mono stream whose release callback stores the released capture id
 * and whose listener appends every event. reportRecording installs a proxy IAudioService so the
 * recording monitor sees one active 16 kHz recording. The first test lets a single read deliver 64
 * bytes, then holds the reader until it fails, and checks the chunk, the stopped status and the
 * release. The second checks that a start which cannot begin returns a stopped result.
 */
package unnamed

import android.media.AudioFormat
import android.media.AudioRecordingConfiguration
import android.media.IAudioService
import android.os.Looper
import expo.modules.audio.AudioStream
import expo.modules.audio.AudioStreamOptions
import expo.modules.kotlin.jni.NativeArrayBuffer
import java.lang.reflect.Proxy
import java.nio.ByteBuffer
import java.util.concurrent.CopyOnWriteArrayList
import java.util.concurrent.CountDownLatch
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertArrayEquals
import org.junit.Assert.assertEquals
import org.junit.Assert.assertThrows
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowAudioRecord
import org.robolectric.util.ReflectionHelpers

@RunWith(RobolectricTestRunner::class)
class AudioStreamCaptureTest {
  private val events = CopyOnWriteArrayList<Pair<String, Map<String, Any?>>>()
  private var released: Any? = null

  private fun stream(rate: Int) =
      AudioStream(RuntimeEnvironment.getApplication(), AudioStreamOptions(rate, 1), { id: String -> released = id })
          .also { s -> s.listeners.add { name, body -> events.add(name to body) } }

  /** The audio service reports this app's recording (client port 0) at 16 kHz. */
  private fun reportRecording() {
    val format = AudioFormat.Builder().setSampleRate(16000).setChannelMask(AudioFormat.CHANNEL_IN_MONO).build()
    val config = AudioRecordingConfiguration(0, 0, 1, format, format, 0, "app", 0, false, 1, arrayOf(), arrayOf())
    val service = Proxy.newProxyInstance(javaClass.classLoader, arrayOf(IAudioService::class.java)) { _, method, _ ->
      if (method.name == "getActiveRecordingConfigurations") listOf(config) else null
    }
    // The proxy answers getActiveRecordingConfigurations with the one config and returns null for
    // every other method. Setting the monitor's static sService makes recording queries go to the
    // proxy.
    ReflectionHelpers.setStaticField(Class.forName("android.media.AudioRecordingMonitorImpl"), "sService", service)
  }

  @Test
  fun startDeliversPcmUntilTheRecorderFails() {
    reportRecording()
    val pcm = ByteArray(64) { it.toByte() }
    val gate = CountDownLatch(1)
    var reads = 0
    ShadowAudioRecord.setSource(object : ShadowAudioRecord.AudioRecordSource {
      override fun readInDirectBuffer(buffer: ByteBuffer, size: Int, blocking: Boolean): Int {
        // The first read fills the direct buffer with the 64 bytes. Later reads wait on gate and
        // then return -6, which ends the capture; the test expects reason mediaServicesReset.
        if (reads++ == 0) return pcm.size.also { buffer.put(pcm) }
        gate.await()
        return -6
      }
    })
    val stream = stream(16000)

    // runBlocking waits for the start to finish, and the "running" status event is already
    // recorded when it returns.
    val started = runBlocking { AudioCaptureStartCoroutine(stream) }
    assertEquals(mapOf("kind" to "started", "captureId" to stream.captureId, "sampleRate" to 16000, "channels" to 1), started)
    assertEquals(mapOf("phase" to "running", "captureId" to stream.captureId, "isStreaming" to true), events[0].second)
    // Still running: a second start is refused.
    val again = assertThrows(AudioCaptureException::class.java) { runBlocking { AudioCaptureStartCoroutine(stream) } }
    assertEquals("Create a new stream for each capture", again.message)

    // Opening the gate lets the reader fail. Joining readerJob and then idling the main looper
    // lets the chunk and status events posted there arrive before the checks.
    gate.countDown()
    runBlocking { stream.readerJob!!.join() }
    shadowOf(Looper.getMainLooper()).idle()
    val chunk = events.single { it.first == "chunk" }.second
    val data = (chunk["data"] as NativeArrayBuffer).buffer
    assertArrayEquals(pcm, ByteArray(data.remaining()).also { data.get(it) })
    assertEquals(1, chunk["sequence"])
    assertEquals("mediaServicesReset", events.single { it.first == "status" && it.second["phase"] == "stopped" }.second["reason"])
    assertEquals(stream.captureId, released)
    // Once stopped, a start answers with the stopped result.
    assertEquals(stream.stoppedResult(), runBlocking { AudioCaptureStartCoroutine(stream) })
  }

  @Test
  fun aFailingStartReturnsTheStoppedResult() {
    // A sample rate of 1 makes the start fail. The result is the stopped map with reason
    // startFailed, not an exception.
    val stream = stream(1)
    val result = runBlocking { AudioCaptureStartCoroutine(stream) }
    assertEquals(mapOf("kind" to "stopped", "captureId" to stream.captureId, "reason" to "startFailed"), result)
  }
}
