/*
 * Exposes a call-audio engine and voice-activity detectors to JavaScript as an Expo module. Engine
 * calls go through onQueue onto the engine's queue, where handleRequest runs the task and settles
 * its promise, so that work stays off the calling thread. playbackPosition and the vad functions
 * skip the queue and run synchronously. The engine and the detector set are built lazily and
 * released in OnDestroy.
 */
package ai.pelravel.otterbay.callaudio

import android.util.Log
import expo.modules.kotlin.Promise
import expo.modules.kotlin.modules.Module
import expo.modules.kotlin.modules.ModuleDefinition
import unnamed.SampleBuffer

class CallAudioModule : Module() {
  /**
   * The context and activity are passed as lambdas, so the engine reads appContext's current
   * values each time it needs them rather than capturing them at construction.
   */
  private val engine: CallAudioEngine by lazy {
    CallAudioEngine(
      context = { appContext.reactContext },
      activity = { appContext.currentActivity },
      emit = { name, body -> sendEvent(name, body) },
    )
  }

  /**
   * Because both properties are lazy, OnDestroy's access builds them if no earlier call did.
   */
  private val vads: CallAudioVad by lazy { CallAudioVad { appContext.reactContext } }

  // Runs the task on the engine's queue and settles the promise with its
  // result, or rejects it with the error the task threw.
  private fun onQueue(promise: Promise, task: (CallAudioEngine) -> Any?) {
    engine.queue.execute {
      handleRequest(promise, task, this)
    }
  }

  companion object {
    // The queued body of onQueue; TaskRunnable's kind 5 runs it too.
    @JvmStatic @JvmName("handleRequest")
    internal fun handleRequest(promise: Promise, task: (CallAudioEngine) -> Any?, module: CallAudioModule) {
      val engine = module.engine
      try {
        promise.resolve(task(engine))
      } catch (ex: CallAudioException) {
        // A CallAudioException keeps its own code for the rejection. Any other exception gets the
        // shared code CallAudioFailed, with toString standing in when its message is null.
        Log.w("CallAudio", "call rejected: ${ex.code} ${ex.message}")
        promise.reject(ex.code, ex.message, ex)
      } catch (ex: Exception) {
        Log.e("CallAudio", "call failed", ex)
        promise.reject("CallAudioFailed", ex.message ?: ex.toString(), ex)
      }
    }
  }

  override fun definition() = ModuleDefinition {
    Name("CallAudio")

    Events(
      "onCaptureFrames",
      "onCaptureEnded",
      "onPlayback",
      "onSession",
    )

    AsyncFunction("open") { promise: Promise ->
      onQueue(promise) { it.open() }
    }

    AsyncFunction("close") { promise: Promise ->
      onQueue(promise) {
        // The task returns null, so the promise resolves with null once teardown finishes.
        it.teardown(reason = "close")
        null
      }
    }

    // Resolves right away without touching the engine.
    AsyncFunction("suspend") { promise: Promise ->
      promise.resolve(null)
    }

    AsyncFunction("startCapture") { promise: Promise ->
      onQueue(promise) { it.startCapture() }
    }

    // The last sequence number is wrapped as {lastSequence: n} for JavaScript.
    AsyncFunction("stopCapture") { captureId: Int, promise: Promise ->
      onQueue(promise) { mapOf("lastSequence" to it.stopCapture(captureId)) }
    }

    AsyncFunction("play") { id: String, audioBase64: String, promise: Promise ->
      onQueue(promise) {
        it.play(id, audioBase64)
        null
      }
    }

    AsyncFunction("stopPlayback") { promise: Promise ->
      onQueue(promise) {
        val (id, playedMs) = it.stopAllPlayback()
        mapOf("id" to id, "playedMs" to playedMs)
      }
    }

    // Sync — reads the playback position without going through the queue.
    Function("playbackPosition") { engine.playbackPosition() }

    // VAD calls run synchronously on the calling thread.
    Function("vadAvailable") { vads.available() }

    // Durations arrive in milliseconds and are divided by 1000 for create, so a minUtteranceMs of
    // 250 becomes 0.25.
    Function("vadCreate") {
        positiveSpeechThreshold: Double,
        negativeSpeechThreshold: Double,
        minUtteranceMs: Double,
        preRollMs: Double ->
      vads.create(positiveSpeechThreshold, negativeSpeechThreshold, minUtteranceMs / 1000, preRollMs / 1000)
    }

    Function("vadPush") { vadId: Int, frames: SampleBuffer ->
      vads.push(vadId, frames)
    }

    Function("vadReset") { vadId: Int ->
      vads.reset(vadId)
    }

    Function("vadFree") { vadId: Int ->
      vads.free(vadId)
    }

    OnDestroy {
      engine.destroy()
      vads.freeAll()
    }
  }
}
