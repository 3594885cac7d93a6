/*
 * Starts audio capture on an AudioStream at most once and returns a result map, either a "started"
 * record or the stream's stopped result. A synchronized check on captureState claims the start.
 * Under stream.mutex the recorder is built, registered for configuration callbacks and started,
 * and its format is published through two holders. The function then waits on startSignal, takes
 * the mutex again, emits a "running" status and launches the reader task that receives those
 * holders. A stop seen at any of these checkpoints makes the function release the recorder where
 * one exists and return the stopped result.
 */
package unnamed

import android.media.AudioRecord
import expo.modules.audio.AudioStream
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.CoroutineStart
import kotlinx.coroutines.launch
import kotlinx.coroutines.sync.withLock

internal suspend fun AudioCaptureStartCoroutine(stream: AudioStream): Map<String, Any?> {
    val state = stream.captureState
    // A stream can only be started once; marks it started if it is still fresh.
    val alreadyStarted = synchronized(state) {
        if (state.started || state.closed) {
            true
        } else {
            state.started = true
            false
        }
    }
    // A second call fails only while no stop reason exists; after a stop it reports the stopped
    // result.
    if (alreadyStarted) {
        if (stream.captureState.stopReason() == null) {
            throw AudioCaptureException("Create a new stream for each capture", null)
        }
        return stream.stoppedResult()
    }

    // Shared with the reader task started below.
    val recordRef = IdentityHolder(0)
    val formatRef = IdentityHolder(0)

    // A null result means the recorder is running and start continues; any map is returned as is.
    val captureFailure: Map<String, Any?>? = stream.mutex.withLock {
        if (stream.captureState.stopReason() != null) {
            return@withLock stream.stoppedResult()
        }

        try {
            val params = stream.resolveFormat()
            val record = stream.createRecord(params)
            stream.record = record
            val callback = RecordingConfigCallback(stream, params)
            record.registerAudioRecordingCallback(stream.callbackExecutor, callback)
            stream.recordingCallback = callback

            if (stream.captureState.stopReason() == null) {
                record.startRecording()

                // A recorder that does not reach RECORDSTATE_RECORDING throws, and the catch below
                // then marks the stream "startFailed".
                if (record.recordingState != AudioRecord.RECORDSTATE_RECORDING) {
                    throw AudioCaptureException("Recording did not start", null)
                }

                stream.sampleRate = params.sampleRate
                stream.channels = params.channels
                stream.startTimeNanos = System.nanoTime()
                stream.isRecording = true
                recordRef.value = record
                formatRef.value = params

                // The callback registered above reports later changes, so the configuration that
                // is already active is applied here.
                val activeConfiguration = record.activeRecordingConfiguration
                if (activeConfiguration != null) {
                    stream.applyRecordingConfiguration(activeConfiguration, params)
                }

                // The stream may have been stopped while the recorder was starting.
                if (stream.captureState.stopReason() != null) {
                    stream.releaseRecorder()
                    stream.stoppedResult()
                } else {
                    null
                }
            } else {
                stream.releaseRecorder()
                stream.stoppedResult()
            }
        } catch (e: Exception) {
            stream.stopWithReason("startFailed")
            stream.releaseRecorder()
            stream.stoppedResult()
        }
    }

    if (captureFailure != null) return captureFailure

    // This wait happens outside the mutex, so other code can take the mutex while start is
    // suspended.
    stream.startSignal.await()

    return stream.mutex.withLock {
        if (!stream.captureState.isClosing()) {
            stream.emitStatus(
                mapOf(
                    Pair("phase", "running"),
                    Pair("captureId", stream.captureId),
                    Pair("isStreaming", true),
                )
            )
            // A lazy start lets stream.readerJob be assigned before the reader task begins
            // running.
            val readerJob = stream.scope.launch(
                start = CoroutineStart.LAZY,
                block = ModuleSuspendTask(stream, recordRef, formatRef, null, 1) as suspend CoroutineScope.() -> Unit,
            )
            stream.readerJob = readerJob
            readerJob.start()

            // A stop that arrives after launch is reported as stopped rather than "started".
            if (stream.captureState.stopReason() != null) {
                return@withLock stream.stoppedResult()
            }

            return@withLock mapOf(
                Pair("kind", "started"),
                Pair("captureId", stream.captureId),
                Pair("sampleRate", stream.sampleRate),
                Pair("channels", stream.channels),
            )
        }

        // If the stream is already closing, no reader is launched and the recorder is released.
        stream.releaseRecorder()
        stream.stoppedResult()
    }
}
