/*
 * Drives the CallAudio module through an AppContext under Robolectric and checks the audio manager
 * state and the emitted events. Before each test, start() resets the write budget, offers a
 * speaker and a wired headset as communication devices, grants the microphone, and hosts the
 * AppContext on an activity whose event callback appends each (name, body) pair to events; stop()
 * destroys the host. Calls are awaited into a HostPromise. value asserts there was no rejection,
 * and waitFor polls events because capture and playback report from other threads. Small builders
 * assemble little-endian WAV files in Base64 for the playback and decoder tests.
 */
package ai.pelravel.otterbay.callaudio

import android.Manifest
import android.app.Activity
import android.content.Context
import android.content.Intent
import android.media.AudioDeviceInfo
import android.media.AudioManager
import android.media.AudioTrack
import android.os.Build
import android.os.Looper
import android.view.KeyEvent
import expo.modules.kotlin.AppContext
import expo.modules.kotlin.HostPromise
import java.nio.ByteBuffer
import java.nio.ByteOrder
import java.util.Base64
import java.util.concurrent.CopyOnWriteArrayList
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import org.robolectric.annotation.Implementation
import org.robolectric.annotation.Implements
import org.robolectric.shadows.AudioDeviceInfoBuilder
import org.robolectric.shadows.ShadowAudioRecord
import org.robolectric.shadows.ShadowAudioTrack
import org.robolectric.util.ReflectionHelpers
import unnamed.SampleBuffer

/** Robolectric's AudioTrack has no short-array write; this one takes up to [budget] frames. */
@Implements(AudioTrack::class)
class ShortWriteAudioTrack : ShadowAudioTrack() {
  @Implementation
  protected fun native_write_short(data: ShortArray, offset: Int, size: Int, format: Int, blocking: Boolean): Int {
    // size counts 16-bit samples. Each sample is written as 2 zero bytes through the byte path,
    // and the byte count returned is halved back into samples. Example: with budget 4800 and size
    // 9600, 4800 samples are written and the budget drops to 0, after which frames is 0 on every
    // later call.
    val frames = minOf(size, budget)
    budget -= frames
    return native_write_byte(ByteArray(frames * 2), 0, frames * 2, format, blocking) / 2
  }

  companion object {
    @Volatile @JvmStatic var budget = Int.MAX_VALUE
  }
}

@RunWith(RobolectricTestRunner::class)
@Config(shadows = [ShortWriteAudioTrack::class])
class CallAudioModuleTest {
  private val app = RuntimeEnvironment.getApplication()
  private val manager = app.getSystemService(Context.AUDIO_SERVICE) as AudioManager
  private val audio = shadowOf(manager)
  private val wired = AudioDeviceInfoBuilder.newBuilder().setType(AudioDeviceInfo.TYPE_WIRED_HEADSET).build()
  private val speaker = AudioDeviceInfoBuilder.newBuilder().setType(AudioDeviceInfo.TYPE_BUILTIN_SPEAKER).build()
  private val events = CopyOnWriteArrayList<Pair<String, Map<String, Any?>>>()
  private lateinit var activity: Activity
  private lateinit var host: AppContext

  @Before
  fun start() {
    ShortWriteAudioTrack.budget = Int.MAX_VALUE
    // With the headset available, open picks it ("wired -> wired"). After the headset is removed,
    // the route falls back to "builtin_mic -> speaker".
    audio.setAvailableCommunicationDevices(listOf(speaker, wired))
    shadowOf(app).grantPermissions(Manifest.permission.RECORD_AUDIO)
    activity = Robolectric.buildActivity(Activity::class.java).setup().get()
    // An event with a null body is stored as an empty map, so of can index any body without null
    // checks.
    host = AppContext(app, activity) { name, body -> events.add(name to body.orEmpty()) }
  }

  @After
  fun stop() {
    host.destroy()
  }

  private fun async(function: String, vararg args: Any?): HostPromise = host.callAsync("CallAudio", function, *args).await()

  /**
   * assertNull(message, code) fails with the rejection message whenever the promise carries an
   * error code.
   */
  private fun value(function: String, vararg args: Any?): Any? = async(function, *args).also { assertNull(it.message, it.code) }.value

  private fun rejection(function: String): String? = async(function).code

  /**
   * Filters by event name and, when kind is given, by the body's "kind" entry. Bodies come back in
   * emission order.
   */
  private fun of(name: String, kind: String? = null) = events.filter { it.first == name && (kind == null || it.second["kind"] == kind) }.map { it.second }

  /**
   * Polls every 5 ms for up to 10 s until at least count matching events exist, then returns all
   * of them, which can be more than count.
   */
  private fun waitFor(name: String, kind: String? = null, count: Int = 1): List<Map<String, Any?>> {
    val deadline = System.currentTimeMillis() + 10000
    while (of(name, kind).size < count) {
      check(System.currentTimeMillis() < deadline) { "no $name $kind in $events" }
      Thread.sleep(5)
    }
    return of(name, kind)
  }

  private fun le(size: Int, fill: ByteBuffer.() -> Unit): ByteArray = ByteBuffer.allocate(size).order(ByteOrder.LITTLE_ENDIAN).apply(fill).array()

  /**
   * Builds a RIFF/WAVE file. Each chunk is an 8-byte header (id plus little-endian size) followed
   * by its data, padded to an even length; the RIFF size covers "WAVE" plus every chunk. Example:
   * a 16-byte fmt chunk and a 4-byte data chunk give body 24 + 12 = 36, a 48-byte file with RIFF
   * size 40.
   */
  private fun riff(vararg chunks: Pair<String, ByteArray>): String {
    val body = chunks.sumOf { 8 + it.second.size + it.second.size % 2 }
    return Base64.getEncoder().encodeToString(
      le(12 + body) {
        put("RIFF".toByteArray()).putInt(4 + body).put("WAVE".toByteArray())
        for ((id, data) in chunks) put(id.toByteArray()).putInt(data.size).put(data).put(ByteArray(data.size % 2))
      },
    )
  }

  /**
   * A 16-byte fmt chunk with format tag 1 (PCM), the channel count, the sample rate, byte rate =
   * rate × channels × bits / 8, block align and bits per sample. For 44100 Hz stereo 16-bit this
   * is byte rate 176400 and block align 4.
   */
  private fun fmt(rate: Int, channels: Int, bits: Int = 16) = "fmt " to le(16) {
    putShort(1).putShort(channels.toShort()).putInt(rate).putInt(rate * channels * bits / 8)
    putShort((channels * bits / 8).toShort()).putShort(bits.toShort())
  }

  /**
   * Each sample becomes one little-endian 16-bit value; toShort truncates Int values that do not
   * fit.
   */
  private fun pcm(vararg samples: Int) = "data" to le(samples.size * 2) { samples.forEach { putShort(it.toShort()) } }

  /**
   * frames × channels samples, every one 1000, so the duration is frames / rate. For example,
   * 12000 frames at 24000 Hz is 500 ms.
   */
  private fun wav(rate: Int, channels: Int, frames: Int) = riff(fmt(rate, channels), pcm(*IntArray(frames * channels) { 1000 }))

  /**
   * Replaces the AudioRecord shadow's source. Every read fills exactly size bytes: first the given
   * samples in little-endian order, then zeros with no end, each read after a 5 ms pause.
   */
  private fun feedMicrophone(samples: ShortArray) {
    val bytes = ByteBuffer.allocate(samples.size * 2).order(ByteOrder.LITTLE_ENDIAN)
    samples.forEach { bytes.putShort(it) }
    // The read position is kept across calls, so each read continues where the previous one
    // stopped.
    var at = 0
    ShadowAudioRecord.setSource(object : ShadowAudioRecord.AudioRecordSource {
      override fun readInByteArray(data: ByteArray, offset: Int, size: Int, blocking: Boolean): Int {
        // The device paces reads in real time and gives silence after the samples.
        Thread.sleep(5)
        for (i in 0 until size) data[offset + i] = if (at < bytes.capacity()) bytes.get(at++) else 0
        return size
      }
    })
  }

  @Test
  fun openTakesTheCallAndCloseGivesItBack() {
    // Mode starts at NORMAL so the test can see close restore the earlier mode rather than leave
    // IN_COMMUNICATION.
    manager.mode = AudioManager.MODE_NORMAL
    assertEquals(mapOf("route" to "wired -> wired"), value("open"))
    assertEquals(AudioManager.MODE_IN_COMMUNICATION, manager.mode)
    assertEquals(AudioDeviceInfo.TYPE_WIRED_HEADSET, manager.communicationDevice.type)
    assertTrue(audio.lastAudioFocusRequest != null)
    assertEquals("open while running only reports", mapOf("route" to "wired -> wired"), value("open"))
    assertNull(value("suspend"))

    assertNull(value("close"))
    assertEquals(AudioManager.MODE_NORMAL, manager.mode)
    assertNull(manager.communicationDevice)
    // close abandons the same focus request that open made.
    assertEquals(audio.lastAudioFocusRequest.audioFocusRequest, audio.lastAbandonedAudioFocusRequest)
  }

  @Test
  fun olderAndroidForcesTheSpeakerAndCloseTurnsItOff() {
    // Patched to 30 so open takes its older-API path, which here reports "builtin_mic -> speaker"
    // and turns the speakerphone on. The finally block restores 35 for later tests.
    ReflectionHelpers.setStaticField(Build.VERSION::class.java, "SDK_INT", 30)
    try {
      assertEquals(mapOf("route" to "builtin_mic -> speaker"), value("open"))
      assertTrue(manager.isSpeakerphoneOn)
      value("close")
      assertFalse(manager.isSpeakerphoneOn)
    } finally {
      ReflectionHelpers.setStaticField(Build.VERSION::class.java, "SDK_INT", 35)
    }
  }

  @Test
  fun refusedFocusFailsOpen() {
    // The shadow refuses the next focus request, so open rejects with OpenFailed and the mode
    // stays NORMAL.
    audio.setNextFocusRequestResponse(AudioManager.AUDIOFOCUS_REQUEST_FAILED)
    assertEquals("OpenFailed", rejection("open"))
    assertEquals("nothing is kept", AudioManager.MODE_NORMAL, manager.mode)
  }

  @Test
  fun captureSendsNumberedFramesUntilStopped() {
    assertEquals("NotOpen", rejection("startCapture"))
    value("open")
    // Sample i holds 7·i, so each position in the captured stream can be recognised. 960 samples
    // make three 20 ms frames at 16 kHz.
    val samples = ShortArray(960) { (it * 7).toShort() }
    feedMicrophone(samples)
    val started = value("startCapture") as Map<*, *>
    assertEquals(mapOf("captureId" to 1, "inputSampleRate" to 16000, "route" to "wired -> wired"), started)
    assertEquals("Busy", rejection("startCapture"))
    // Frames come from the capture thread, so the test polls until three onCaptureFrames events
    // exist.
    val frames = waitFor("onCaptureFrames", count = 3)
    assertEquals(listOf(1, 2, 3), frames.take(3).map { it["sequence"] })
    val pcm = Base64.getDecoder().decode(frames[1]["pcm"] as String)
    assertEquals("20 ms at 16 kHz", 640, pcm.size)
    // Frame 2 starts 320 samples in (640 bytes per frame ÷ 2 bytes per sample), so its first
    // sample equals samples[320].
    assertEquals(samples[320], ByteBuffer.wrap(pcm).order(ByteOrder.LITTLE_ENDIAN).getShort(0))

    // The capture id is passed as a Double, and the result carries the last sequence sent.
    val last = (value("stopCapture", 1.0) as Map<*, *>)["lastSequence"] as Int
    assertTrue(last >= 3)
    assertEquals(mapOf("captureId" to 1, "cause" to "stopped", "lastSequence" to last), waitFor("onCaptureEnded").single())
    assertEquals("an ended capture keeps its count", mapOf("lastSequence" to last), value("stopCapture", 1.0))
    // An id that never ran (7) gets lastSequence 0.
    assertEquals(mapOf("lastSequence" to 0), value("stopCapture", 7.0))
    // Capture ids keep counting up within the module, so the next capture gets 2.
    assertEquals(2, (value("startCapture") as Map<*, *>)["captureId"])
  }

  @Test
  fun captureNeedsTheMicrophonePermission() {
    shadowOf(app).denyPermissions(Manifest.permission.RECORD_AUDIO)
    value("open")
    assertEquals("NotAllowed", rejection("startCapture"))
  }

  @Test
  fun playReportsSentencesInQueueOrder() {
    // Playing before open does not reject, since value would fail on a rejection. The sentence
    // fails through an onPlayback "failed" event instead.
    value("play", "early", wav(48000, 1, 480))
    assertEquals("failed", waitFor("onPlayback", "failed").single()["kind"])
    // Cleared so the checks below only see events that come after open.
    events.clear()
    value("open")
    value("play", "a", wav(24000, 1, 12000))
    // Bytes that are not a WAV file fail only this sentence; the queue goes on to b.
    value("play", "bad", Base64.getEncoder().encodeToString("not audio".toByteArray()))
    value("play", "b", wav(44100, 2, 11025))
    waitFor("onPlayback", "finished", count = 2)
    val playback = of("onPlayback").map { listOf(it["kind"], it["id"], it["durationMs"]) }
    assertEquals(listOf(listOf("failed", "bad", null)), playback.filter { it[0] == "failed" })
    // durationMs comes from frames / rate: 12000 frames at 24 kHz is 500 ms, and 11025 stereo
    // frames at 44.1 kHz is 250 ms. Failed entries carry no duration.
    assertEquals(
      listOf(listOf("started", "a", 500), listOf("finished", "a", null), listOf("started", "b", 250), listOf("finished", "b", null)),
      playback.filter { it[0] != "failed" },
    )
  }

  @Test
  fun decoderMixesStereoSkipsOtherChunksAndRefusesWhatItCannotRead() {
    // The 3-byte LIST chunk is skipped along with its pad byte. The stereo frames (1000, 3000) and
    // (3000, 5000) average to 2000 and 4000.
    val stereo = riff("LIST" to ByteArray(3), fmt(16000, 2), pcm(1000, 3000, 3000, 5000))
    // Going from 16 kHz to 48 kHz gives three outputs per input frame, interpolated linearly:
    // 2000, 2667 and 3333 between the two frames, then 4000 held at the end.
    assertEquals(listOf(2000, 2667, 3333, 4000, 4000, 4000), SpeechDecoder.decode(stereo, 48000).map { it.toInt() })
    // Refused inputs are 8-bit samples, a file with no data chunk, and three channels. Each one
    // must throw with a non-empty message.
    for (bad in listOf(riff(fmt(8000, 1, 8), pcm(1, 2)), riff(fmt(8000, 1)), riff(fmt(8000, 3), pcm(1, 2, 3)))) {
      assertTrue(runCatching { SpeechDecoder.decode(bad, 48000) }.exceptionOrNull()!!.message!!.isNotEmpty())
    }
  }

  @Test
  fun stopPlaybackStopsThePlayingSentenceAndTheQueue() {
    value("open")
    // playbackPosition is -1 while nothing is playing.
    assertEquals(-1, host.call("CallAudio", "playbackPosition"))
    // With a budget of 4800 frames, only 100 ms of a's 48 kHz audio is ever accepted, so its
    // position stops at exactly 100.
    ShortWriteAudioTrack.budget = 4800
    value("play", "a", wav(48000, 1, 48000))
    value("play", "b", wav(48000, 1, 4800))
    waitFor("onPlayback", "started")
    val deadline = System.currentTimeMillis() + 10000
    // Busy-waits with no sleep until the position reaches 100; the deadline check fails the test
    // after 10 s.
    while (host.call("CallAudio", "playbackPosition") != 100) check(System.currentTimeMillis() < deadline)
    assertEquals(mapOf("id" to "a", "playedMs" to 100), value("stopPlayback"))
    // Stopping reports the playing sentence with its played time, and the queued b with 0.
    assertEquals(listOf("a" to 100, "b" to 0), of("onPlayback", "stopped").map { it["id"] to it["playedMs"] })
    assertEquals(-1, host.call("CallAudio", "playbackPosition"))
  }

  @Test
  fun lostHeadsetEndsCaptureAndLostFocusStopsTheSession() {
    value("open")
    // An empty source feeds only zero samples, so capture keeps running until the route changes.
    feedMicrophone(ShortArray(0))
    value("startCapture")
    // Removing the headset, with notification, ends the capture with cause routeLost and emits a
    // routeChange to the speaker route.
    audio.removeAvailableCommunicationDevice(wired, true)
    assertEquals("routeLost", waitFor("onCaptureEnded").single()["cause"])
    assertEquals("builtin_mic -> speaker", waitFor("onSession", "routeChange").single()["route"])

    value("startCapture")
    // With a budget of 0 the track accepts no frames, so a is still playing when focus is lost.
    ShortWriteAudioTrack.budget = 0
    value("play", "a", wav(48000, 1, 4800))
    waitFor("onPlayback", "started")
    // The focus listener the module registered is taken from the shadow so the test can deliver a
    // transient loss to it.
    val focus = audio.lastAudioFocusRequest.listener
    focus.onAudioFocusChange(AudioManager.AUDIOFOCUS_LOSS_TRANSIENT)
    assertEquals("interrupted", waitFor("onCaptureEnded", count = 2)[1]["cause"])
    assertEquals("a", waitFor("onPlayback", "stopped").single()["id"])
    assertEquals("stopped until the next open", "NotOpen", rejection("startCapture"))
    focus.onAudioFocusChange(AudioManager.AUDIOFOCUS_GAIN)
    waitFor("onSession", "interruptionEnded")
    // After focus returns the session reopens on the speaker route, because the headset is still
    // gone.
    assertEquals("builtin_mic -> speaker", (value("open") as Map<*, *>)["route"])
  }

  @Test
  fun callVolumeFollowsMediaVolumeAndVolumeKeysMoveIt() {
    manager.setStreamVolume(AudioManager.STREAM_MUSIC, 7, 0)
    // Call volume starts at 2 so the test can see close put it back.
    manager.setStreamVolume(AudioManager.STREAM_VOICE_CALL, 2, 0)
    val call = { manager.getStreamVolume(AudioManager.STREAM_VOICE_CALL) }
    val callMax = manager.getStreamMaxVolume(AudioManager.STREAM_VOICE_CALL)
    val musicMax = manager.getStreamMaxVolume(AudioManager.STREAM_MUSIC)
    value("open")
    assertEquals(volumeIndex(7.0 / musicMax, 1, callMax), call())

    // While the session is open, volume keys on the activity's window move the media stream: from
    // 7 to 8 here, reported as level 8 / musicMax.
    activity.window.decorView.dispatchKeyEvent(KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_VOLUME_UP))
    assertEquals(8, manager.getStreamVolume(AudioManager.STREAM_MUSIC))
    assertEquals(8.0 / musicMax, waitFor("onSession", "mediaVolume").single()["level"])

    manager.setStreamVolume(AudioManager.STREAM_MUSIC, musicMax, 0)
    // The volume-changed broadcast at maximum media volume, handled once the main looper is idled,
    // brings the call stream up to callMax.
    app.sendBroadcast(Intent("android.media.VOLUME_CHANGED_ACTION").putExtra("android.media.EXTRA_VOLUME_STREAM_TYPE", AudioManager.STREAM_MUSIC))
    shadowOf(Looper.getMainLooper()).idle()
    value("stopCapture", 0.0)
    assertEquals(callMax, call())

    value("close")
    // close restores the call volume of 2 that was there before open.
    assertEquals(2, call())
    activity.window.decorView.dispatchKeyEvent(KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_VOLUME_UP))
    assertEquals("keys are the activity's own again", 1, of("onSession", "mediaVolume").size)
  }

  @Test
  fun vadHearsSpeechAndSilence() {
    val vad = "CallAudio"
    assertEquals(true, host.call(vad, "vadAvailable"))
    // vadCreate hands out ids counting up from 1.
    assertEquals(1, host.call(vad, "vadCreate", 0.5, 0.35, 250.0, 100.0))
    assertEquals(2, host.call(vad, "vadCreate", 0.5, 0.35, 250.0, 100.0))
    // 1600 samples alternating ±8000 make one 100 ms push of loud signal; three pushes are needed
    // to pass the 250 ms given to vadCreate.
    val loud = SampleBuffer(ShortArray(1600) { if (it % 2 == 0) 8000 else -8000 })
    val quiet = SampleBuffer(ShortArray(3200))
    assertEquals(false, host.call(vad, "vadPush", 1.0, loud))
    assertEquals("200 ms is not yet 250 ms of speech", false, host.call(vad, "vadPush", 1.0, loud))
    assertEquals(true, host.call(vad, "vadPush", 1.0, loud))
    assertEquals("speaking holds through a short pause", true, host.call(vad, "vadPush", 1.0, SampleBuffer(ShortArray(1024))))
    // 3200 zero samples (200 ms) end speaking, where the 1024-sample pause (64 ms) before them did
    // not.
    assertEquals(false, host.call(vad, "vadPush", 1.0, quiet))
    assertEquals("instances are separate", false, host.call(vad, "vadPush", 2.0, loud))

    repeat(3) { host.call(vad, "vadPush", 2.0, loud) }
    // After vadReset, instance 2 starts over and needs 250 ms of speech again.
    host.call(vad, "vadReset", 2.0)
    assertEquals(false, host.call(vad, "vadPush", 2.0, loud))
    host.call(vad, "vadFree", 1.0)
    // A freed id and an id that was never created both answer false rather than throwing.
    assertEquals(false, host.call(vad, "vadPush", 1.0, loud))
    assertEquals(false, host.call(vad, "vadPush", 9.0, loud))
  }

  @Test
  fun destroyEndsTheSessionAndFreesEveryVad() {
    manager.mode = AudioManager.MODE_NORMAL
    value("open")
    // The VAD id comes back as an Int but is passed in again as a Double.
    val id = (host.call("CallAudio", "vadCreate", 0.5, 0.35, 0.0, 0.0) as Int).toDouble()
    // Destroying the host ends the open session, restoring mode NORMAL, and frees the VAD, so a
    // loud push then answers false.
    host.destroy()
    assertEquals(AudioManager.MODE_NORMAL, manager.mode)
    assertEquals(false, host.call("CallAudio", "vadPush", id, SampleBuffer(ShortArray(512) { 8000 })))
  }
}
