// Stand-in for PostHog's session replay: the recorder, its remote settings and the event buffer.
package unnamed

import android.graphics.Bitmap
import android.graphics.Canvas
import android.view.View
import android.view.ViewTreeObserver
import com.posthog.PostHogEvent
import java.io.File
import java.util.concurrent.atomic.AtomicReference

class TriggerDecision(val shouldRecord: Boolean)

/** Remote replay settings: the keys that triggers match and the keys sampled in. */
class RecordingSettings(@JvmField val remoteEnabled: Boolean, private val triggers: Set<String>, private val active: Set<String>) {
  fun hasTriggers() = triggers.isNotEmpty()

  fun evaluate(key: String) = TriggerDecision(key in triggers)

  fun isActiveFor(key: String) = key in active
}

class CaptureRequest {
  @JvmField var snapshot: Bitmap? = null
}

class LayoutListener(private val onLayout: Runnable) : ViewTreeObserver.OnGlobalLayoutListener {
  override fun onGlobalLayout() = onLayout.run()
}

class ViewListeners(@JvmField val drawListener: ViewTreeObserver.OnDrawListener, @JvmField val layoutListener: LayoutListener?)

class SessionRecorder(@JvmField val config: AnalyticsConfig) {
  @JvmField var enabled = true
  @JvmField var recording = false
  @JvmField val windowId = AtomicReference<Int>()
  @JvmField val stateLock = Any()
  @JvmField var flushing = false

  fun isEnabled() = enabled

  fun startRecording(resumed: Boolean) {
    recording = true
  }

  fun stopRecording(resumed: Boolean) {
    recording = false
  }

  /** Draws the view into the request's snapshot. */
  fun capture(view: View, request: CaptureRequest) {
    val bitmap = Bitmap.createBitmap(maxOf(view.width, 1), maxOf(view.height, 1), Bitmap.Config.ARGB_8888)
    view.draw(Canvas(bitmap))
    request.snapshot = bitmap
  }

  fun refreshWindow() {
    windowId.set((windowId.get() ?: 0) + 1)
  }

  /** Sends the buffered events in order and empties the buffer. */
  fun flush(buffer: ReplayEventBuffer) {
    synchronized(stateLock) { flushing = true }
    try {
      val store = buffer.store
      val names = synchronized(store.lock) { store.fileNames.toList().also { store.fileNames.clear() } }
      for (name in names) {
        val file = File(store.directory, name)
        buffer.sent += file.reader().use { config.serializer().delegate.fromJson(it, PostHogEvent::class.java) }
        file.delete()
      }
    } finally {
      synchronized(stateLock) { flushing = false }
    }
  }
}

/** Replay events written to disk until they can be sent. */
class ReplayBufferStore(@JvmField val directory: File, @JvmField val config: AnalyticsConfig) {
  @JvmField val lock = Any()
  @JvmField val fileNames = ArrayList<String>()

  fun size() = synchronized(lock) { fileNames.size }
}

class ReplayEventType {
  @JvmField val type: java.lang.reflect.Type = PostHogEvent::class.java
}

class ReplayEventBuffer(@JvmField val config: AnalyticsConfig, @JvmField val store: ReplayBufferStore, @JvmField val recorderHolder: Holder?) {
  @JvmField val lock = Any()
  @JvmField var windowId: Int? = null
  @JvmField val pendingEvents = ArrayList<PostHogEvent>()
  /** The events sent on, in order. */
  @JvmField val sent = ArrayList<PostHogEvent>()
  /** Whether events go out at once rather than wait. */
  @JvmField var ready = false

  fun dispatchIfReady(event: PostHogEvent, windowId: Int?): Boolean {
    if (ready) sent += event
    return ready
  }
}
