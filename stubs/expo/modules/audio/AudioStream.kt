// Stand-in for expo-audio's AudioStream (microphone PCM capture shared with JS): holds the
// capture's state, makes and releases the AudioRecord, and sends its status and chunk events.
package expo.modules.audio

import android.media.AudioFormat
import android.media.AudioManager
import android.media.AudioRecord
import android.media.AudioRecordingConfiguration
import android.media.MediaRecorder
import java.util.UUID
import java.util.concurrent.CopyOnWriteArrayList
import java.util.concurrent.Executor
import kotlinx.coroutines.CompletableDeferred
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.sync.Mutex
import unnamed.AudioCaptureConfig
import unnamed.AudioCaptureException
import unnamed.AudioSink
import unnamed.CaptureState
import unnamed.MainDispatcher
import unnamed.ModuleRuntime

class AudioStream(appContext: Any?, private val options: AudioStreamOptions, private val onRelease: Function1<String, Any?>) {
  /** The capture id; JS and the module's stream map know the stream by it. */
  @JvmField val captureId: String = UUID.randomUUID().toString()

  @JvmField val captureState = CaptureState()

  /** Completes when the system reports this recording, or when a stop arrives. */
  @JvmField val startSignal = CompletableDeferred<Unit>()

  @JvmField var readerJob: Job? = null

  @JvmField var startTimeNanos = 0L

  /** Where the read chunks are also written, guarded by [lock]. */
  @JvmField var sink: AudioSink? = null

  /** Guards [sink]; the recorder's release takes it too. */
  @JvmField val lock = Any()

  /** The module runtime whose scope sends the chunk events; null without an app context. */
  val runtime = appContext?.let { ModuleRuntime(CoroutineScope(SupervisorJob() + MainDispatcher.instance)) }

  /** JS-side listeners: (event name, body). */
  val listeners = CopyOnWriteArrayList<(String, Map<String, Any?>) -> Unit>()

  val mutex = Mutex()
  val scope = CoroutineScope(SupervisorJob() + Dispatchers.IO)
  val callbackExecutor = Executor { it.run() }
  var record: AudioRecord? = null
  var recordingCallback: AudioManager.AudioRecordingCallback? = null
  var sampleRate = 0
  var channels = 0
  var isRecording = false

  fun resolveFormat(): AudioCaptureConfig {
    val rate = options.sampleRate ?: 16000
    val channels = options.channels ?: 1
    val mask = if (channels == 2) AudioFormat.CHANNEL_IN_STEREO else AudioFormat.CHANNEL_IN_MONO
    val frame = channels * 2
    val min = AudioRecord.getMinBufferSize(rate, mask, AudioFormat.ENCODING_PCM_16BIT)
    return AudioCaptureConfig(rate, channels, 2, maxOf(min, frame) / frame * frame, mask)
  }

  fun createRecord(params: AudioCaptureConfig): AudioRecord {
    val record = AudioRecord(MediaRecorder.AudioSource.MIC, params.sampleRate, params.channelMask, AudioFormat.ENCODING_PCM_16BIT, params.bufferSize)
    if (record.state != AudioRecord.STATE_INITIALIZED) {
      record.release()
      throw AudioCaptureException("Could not initialize the recorder", null)
    }
    return record
  }

  /** The system confirmed this recorder's recording: the start may go on. */
  fun applyRecordingConfiguration(configuration: AudioRecordingConfiguration, params: AudioCaptureConfig) {
    if (configuration.clientAudioSessionId == record?.audioSessionId && configuration.clientFormat.sampleRate == params.sampleRate) startSignal.complete(Unit)
  }

  fun releaseRecorder() {
    val old = synchronized(lock) { record.also { record = null; isRecording = false } } ?: return
    recordingCallback?.let { old.unregisterAudioRecordingCallback(it) }
    if (old.recordingState == AudioRecord.RECORDSTATE_RECORDING) old.stop()
    old.release()
  }

  /** Ends the capture for good with [reason]; a second stop keeps the first reason. */
  fun stopWithReason(reason: String) {
    synchronized(captureState) {
      if (captureState.reason != null) return
      captureState.reason = reason
      captureState.closed = true
    }
    startSignal.complete(Unit)
    readerJob?.cancel()
    releaseRecorder()
    emitStatus(mapOf("phase" to "stopped", "captureId" to captureId, "reason" to reason, "isStreaming" to false))
    onRelease.invoke(captureId)
  }

  val stopReason: String? get() = captureState.stopReason()

  /** JS let go of the stream. */
  fun release() = stopWithReason("released")

  fun stoppedResult(): Map<String, Any?> = mapOf("kind" to "stopped", "captureId" to captureId, "reason" to captureState.stopReason())

  fun emit(name: String, body: Map<String, Any?>) = listeners.forEach { it(name, body) }

  fun emitStatus(status: Map<String, Any?>) = emit("status", status)
}
