// Stand-ins for expo-audio's stream capture internals: the capture state, the resolved format,
// the recording-configuration callback, the capture error, the runtime that events go through,
// and the task that delivers a chunk event.
package unnamed

import android.media.AudioManager
import android.media.AudioRecordingConfiguration
import expo.modules.audio.AudioStream
import kotlin.coroutines.Continuation
import kotlinx.coroutines.CoroutineScope

/** A stream's capture state; stream code locks on it. */
class CaptureState {
  @JvmField var started = false
  @JvmField var closed = false
  @JvmField var sequence = 0
  @JvmField var stopRequested = false
  @JvmField var finishRequested = false
  @JvmField var reason: String? = null

  @Synchronized fun stopReason(): String? = reason

  @Synchronized fun isFinished() = reason != null

  @Synchronized fun isClosing() = closed || stopRequested
}

class AudioCaptureConfig(
    @JvmField val sampleRate: Int,
    @JvmField val channels: Int,
    @JvmField val bytesPerSample: Int,
    @JvmField val bufferSize: Int,
    @JvmField val channelMask: Int,
)

/** Where a capture also writes its PCM. */
fun interface AudioSink {
  fun write(bytes: ByteArray)
}

class AudioCaptureException(message: String, cause: Throwable?) : Exception(message, cause)

class RecordingConfigCallback(private val stream: AudioStream, private val params: AudioCaptureConfig) :
    AudioManager.AudioRecordingCallback() {
  override fun onRecordingConfigChanged(configs: List<AudioRecordingConfiguration>) {
    configs.forEach { stream.applyRecordingConfiguration(it, params) }
  }
}

/** The JS runtime a shared object belongs to; its scope runs event delivery. */
class ModuleRuntime(@JvmField val scope: CoroutineScope?)

/** Kind 0 sends a chunk event to the stream's listeners. */
class EventDispatchTask(
    private val stream: AudioStream,
    private val event: Map<String, Any?>,
    completion: Continuation<Any?>?,
    private val kind: Int,
) : SuspendLambdaBase(2, completion), (Any?, Any?) -> Any? {
  @Suppress("UNCHECKED_CAST")
  override fun invoke(scope: Any?, cont: Any?): Any? =
      EventDispatchTask(stream, event, cont as Continuation<Any?>, kind).invokeSuspend(Unit)

  override fun invokeSuspend(result: Any?): Any? {
    ResultChecks.throwOnFailure(result)
    stream.emit("chunk", event)
    return Unit
  }
}
