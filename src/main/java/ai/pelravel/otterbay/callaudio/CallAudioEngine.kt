/*
 * Runs a voice-call audio session. open takes audio focus, switches to communication mode, picks
 * an output route and starts a 48 kHz AudioTrack fed by its own playback thread. startCapture
 * reads 16 kHz mic PCM on a separate thread and emits base64 frames. play decodes speech on
 * decodeQueue, and the sentence ledger on queue assigns each sentence a frame range. The playback
 * thread writes that range and reports back when it is finished. Focus loss, route loss and
 * media-service failures end or reroute the work, and teardown undoes every system setting that
 * open changed.
 */
package ai.pelravel.otterbay.callaudio

import android.Manifest
import android.app.Activity
import android.content.Context
import android.content.pm.PackageManager
import android.media.AudioAttributes
import android.media.AudioDeviceCallback
import android.media.AudioDeviceInfo
import android.media.AudioFocusRequest
import android.media.AudioFormat
import android.media.AudioManager
import android.media.AudioRecord
import android.media.AudioRecordingConfiguration
import android.media.AudioTimestamp
import android.media.AudioTrack
import android.media.audiofx.AcousticEchoCanceler
import android.media.audiofx.NoiseSuppressor
import android.os.Build
import android.util.Base64
import android.util.Log
import java.util.concurrent.ExecutorService
import java.util.concurrent.Executors
import java.util.concurrent.LinkedBlockingQueue
import java.util.concurrent.TimeUnit

private const val MIC_RATE = 16_000
private const val SPEECH_RATE = 48_000

// Mic capture chunk size, in bytes.
private const val MIC_CHUNK_BYTES = 640

// Output piece size, in frames at SPEECH_RATE.
private const val SPEECH_PIECE_FRAMES = 960

// Upper bound on queued output, in frames (half a second at SPEECH_RATE).
private const val MAX_OUTPUT_LAG_FRAMES = (SPEECH_RATE / 2).toLong()

// Communication device types, most preferred first.
internal val ROUTE_PREFERENCE = listOf(
  AudioDeviceInfo.TYPE_BLE_HEADSET,
  AudioDeviceInfo.TYPE_BLUETOOTH_SCO,
  AudioDeviceInfo.TYPE_WIRED_HEADSET,
  AudioDeviceInfo.TYPE_WIRED_HEADPHONES,
  AudioDeviceInfo.TYPE_USB_HEADSET,
  AudioDeviceInfo.TYPE_BUILTIN_SPEAKER,
)

private const val ROUTE_NEW_DEVICE = 1
private const val ROUTE_OLD_DEVICE_UNAVAILABLE = 2

const val TAG = "CallAudio"

/**
 * Null and unlisted types give "unknown". A2DP maps to "bluetooth" even though ROUTE_PREFERENCE
 * never selects it.
 */
internal fun routeName(type: Int?): String = when (type) {
  AudioDeviceInfo.TYPE_BLUETOOTH_SCO,
  AudioDeviceInfo.TYPE_BLE_HEADSET,
  AudioDeviceInfo.TYPE_BLUETOOTH_A2DP -> "bluetooth"
  AudioDeviceInfo.TYPE_WIRED_HEADSET,
  AudioDeviceInfo.TYPE_WIRED_HEADPHONES,
  AudioDeviceInfo.TYPE_USB_HEADSET -> "wired"
  AudioDeviceInfo.TYPE_BUILTIN_SPEAKER -> "speaker"
  AudioDeviceInfo.TYPE_BUILTIN_EARPIECE -> "receiver"
  else -> "unknown"
}

const val FRAMES_EVENT = "onCaptureFrames"
const val ENDED_EVENT = "onCaptureEnded"
const val PLAYBACK_EVENT = "onPlayback"
const val SESSION_EVENT = "onSession"

/**
 * 通话音频引擎：麦克风采集 + 播放队列。
 *
 * 状态都在 [queue] 上改动：采集线程、播放线程和系统回调只把进展 post 回 [queue]。
 * 与播放线程共享的字段由 [playbackLock] 保护。
 */
internal class CallAudioEngine(
	private val context: () -> Context?,
	private val activity: () -> Activity?,
	private val emit: (String, Map<String, Any?>) -> Unit,
) {
	/**
	 * The capture thread, the playback thread and the device, focus and recording callbacks all
	 * post their results to this single thread.
	 */
	val queue: ExecutorService = Executors.newSingleThreadExecutor { Thread(it, "call-audio") }
	/**
	 * Kept separate so a slow decode never holds up queue. Because it is single-threaded, decodes
	 * finish in submission order.
	 */
	private val decodeQueue: ExecutorService = Executors.newSingleThreadExecutor { Thread(it, "call-audio-decode") }

	/**
	 * Looked up on every access; null when the context supplier returns none.
	 */
	private val audioManager: AudioManager?
		get() = context()?.getSystemService(Context.AUDIO_SERVICE) as? AudioManager

	/**
	 * True only between a successful open and the next teardown or system stop. startCapture and
	 * play refuse to work while it is false.
	 */
	private val running: Boolean
		get() = opened && !stoppedBySystem

	// --- 会话 ---
	private var opened = false

	// 焦点丢失或媒体服务重置后置 true，直到下次 open 或 teardown。
	private var stoppedBySystem = false
	private var scoStarted = false // 我们自己 startBluetoothSco() 开启的 SCO——关会话时要关掉
	private var speakerphoneForced = false // 见 applyRoute：没有有线耳机时强制扬声器，关会话时要关掉

	private var focusRequest: AudioFocusRequest? = null

	// MODE_IN_COMMUNICATION 之前的值,拆会话时恢复。
	private var previousMode: Int? = null

	// --- 路由 ---
	private var output = "unknown"
	/**
	 * Voice-communication speech attributes, shared by the focus request and the AudioTrack.
	 */
	private val communication = AudioAttributes.Builder()
		.setUsage(AudioAttributes.USAGE_VOICE_COMMUNICATION)
		.setContentType(AudioAttributes.CONTENT_TYPE_SPEECH)
		.build()

	private var deviceCallback: AudioDeviceCallback? = null
	private var mediaVolume: MediaVolume? = null

	// --- 采集 ---
	private var record: AudioRecord? = null
	/**
	 * Both effects are bound to the recorder's session; they are created in recorder() and
	 * released with it.
	 */
	private var echoCanceler: AcousticEchoCanceler? = null
	private var noiseSuppressor: NoiseSuppressor? = null
	private var recordingCallback: AudioManager.AudioRecordingCallback? = null
	/**
	 * Non-null only while a capture is live. endCapture clears it first.
	 */
	private var capture: Capture? = null
	/**
	 * Ids start at 1 and are never reused, so liveCapture 0 can mean that no capture is live.
	 */
	private var lastCaptureId = 0

	// 当前存活的 captureId；置零让 read 循环退出。
	@Volatile
	private var liveCapture = 0

	// 已结束捕获的最终序号：系统先结束采集时，随后的 stopCapture 仍能拿到真实计数。
	// 最多留 32 条，按插入顺序淘汰最旧的。
	private val endedCaptures = LinkedHashMap<Int, Int>()

	/**
	 * sequence counts the frames emitted for this capture; thread is the reader that endCapture
	 * joins.
	 */
	class Capture(val id: Int, var sequence: Int = 0, var thread: Thread? = null)

	// --- 播放 ---
	// 句子账本：按入队顺序排队，播完、失败或取消时出队。
	// [start] 是提交那一刻的 [accepted] 帧位，解码完成前为 -1；[frames] 是句长；[durationMs] 由帧数按采样率换算。
	class Sentence(val token: Int, val id: String) {
		var durationMs = 0
		var start = -1L
		var frames = 0L
		var started = false
	}

	/**
	 * Tokens start at 1 and are never reused, so a late decode result for a removed sentence finds
	 * no match.
	 */
	private var nextToken = 0
	private val sentences = ArrayList<Sentence>()

	// 保护与播放线程共享的 track、headBase、accepted、snapshot、generation、playbackGain。
	private val playbackLock = Any()

	// 播放取消纪元：每次清空时递增，播放线程据此丢弃旧纪元的块。
	private var generation = 0

	/**
	 * generation records the cancel epoch in effect when the chunk was queued.
	 */
	class Chunk(val samples: ShortArray, val generation: Int)

	/**
	 * Holds the head sentence's start, length and duration; position() reads it under
	 * playbackLock.
	 */
	class Snapshot(val start: Long, val frames: Long, val durationMs: Int)

	// 正在播放的句子，供 position() 计算进度。
	private var snapshot: Snapshot? = null

	/**
	 * Set in open and detached under the lock in teardown before it is released.
	 */
	private var track: AudioTrack? = null
	private var playbackThread: Thread? = null

	// 开播或清空时的 track 头位，帧位都相对它计算。
	private var headBase = 0L

	// 已交给播放线程的总帧数，与 [chunks].add 同在 playbackLock 内更新。
	private var accepted = 0L
	/**
	 * deliverSpeech adds to it and the playback thread takes from it; stopAllPlayback clears it.
	 */
	private val chunks = LinkedBlockingQueue<Chunk>()

	// 已规划但尚未播完的句子结尾(相对 headBase 的帧位),按句子 token 键控。
	private val scheduledEnds = LinkedHashMap<Int, Long>()

	// 跟随媒体音量，作用在 AudioTrack.setVolume 上。
	private var playbackGain = 1f

	/**
	 * presented() only runs inside playbackLock, so this reused object is never filled by two
	 * threads at once.
	 */
	private val timestamp = AudioTimestamp()

	/**
	 * When already running, returns the current route without rebuilding. A system-stopped or
	 * unopened engine is torn down and built again.
	 */
	fun open(): Map<String, Any?> {
		if (running) return mapOf("route" to describeRoute())
		Log.i(TAG, "open: building engine (previous: ${if (opened) "stopped by system" else "none"})")
		// Clears any leftover state, including stoppedBySystem, before building anew.
		teardown("reopen")
		try {
			val manager = audioManager ?: throw CallAudioException("OpenFailed", "没有 AudioManager")
			val request = AudioFocusRequest.Builder(AudioManager.AUDIOFOCUS_GAIN)
				.setAudioAttributes(communication)
				.setOnAudioFocusChangeListener { change -> queue.execute { focusChanged(change) } }
				.build()
			if (manager.requestAudioFocus(request) != AudioManager.AUDIOFOCUS_REQUEST_GRANTED) {
				throw CallAudioException("OpenFailed", "拿不到音频焦点")
			}
			focusRequest = request
			// Saved before switching modes so teardown can restore it.
			previousMode = manager.mode
			manager.mode = AudioManager.MODE_IN_COMMUNICATION
			output = applyRoute(manager)
			val devices = object : AudioDeviceCallback() {
				override fun onAudioDevicesAdded(added: Array<out AudioDeviceInfo>) {
					// Device additions and removals re-run routing on queue; a removal may also
					// end the capture.
					queue.execute { reroute(false) }
				}

				override fun onAudioDevicesRemoved(removed: Array<out AudioDeviceInfo>) {
					queue.execute { reroute(true) }
				}
			}
			manager.registerAudioDeviceCallback(devices, null)
			deviceCallback = devices
			val minBufferSize = AudioTrack.getMinBufferSize(
				PLAYBACK_SAMPLE_RATE,
				AudioFormat.CHANNEL_OUT_MONO,
				AudioFormat.ENCODING_PCM_16BIT,
			)
			// A non-positive value is an error code from getMinBufferSize.
			if (minBufferSize <= 0) {
				throw CallAudioException("OpenFailed", "设备不支持 48 kHz 单声道播放")
			}
			val player = AudioTrack.Builder()
				.setAudioAttributes(communication)
				.setAudioFormat(
					AudioFormat.Builder()
						.setSampleRate(PLAYBACK_SAMPLE_RATE)
						.setChannelMask(AudioFormat.CHANNEL_OUT_MONO)
						.setEncoding(AudioFormat.ENCODING_PCM_16BIT)
						.build(),
				)
				.setTransferMode(AudioTrack.MODE_STREAM)
				.setBufferSizeInBytes(maxOf(minBufferSize, 7680))
				.build()
			if (player.state != AudioTrack.STATE_INITIALIZED) {
				player.release()
				throw CallAudioException("OpenFailed", "AudioTrack 没有初始化")
			}
			// playbackGain survives teardown, so a reopened track starts at the last gain that was
			// set.
			player.setVolume(playbackGain)
			player.play()
			synchronized(playbackLock) {
				track = player
				// Every ledger frame position is relative to this head reading.
				headBase = head(player)
				accepted = 0
			}
			val thread = Thread({ playback(player) }, "call-audio-playback")
			thread.priority = Thread.MAX_PRIORITY
			thread.start()
			playbackThread = thread
			// Without a context, media volume is not followed and playbackGain keeps its old
			// value.
			context()?.let { ctx ->
				val volume = MediaVolume(
					ctx,
					manager,
					queue,
					{ gain ->
						synchronized(playbackLock) {
							playbackGain = gain
							track?.setVolume(gain)
						}
					},
					{ level -> emit("onSession", mapOf("kind" to "mediaVolume", "level" to level)) },
				)
				volume.start(activity(), output)
				mediaVolume = volume
			}
			// Set last, so an exception anywhere above leaves opened false.
			opened = true
			stoppedBySystem = false
		} catch (e: Exception) {
			Log.e(TAG, "open failed: ${e.message}", e)
			teardown("openFailed")
			throw e
		}
		Log.i(
			TAG,
			"open: route=${describeRoute()} mode=${audioManager?.mode} trackBuffer=${track?.bufferSizeInFrames} gain=$playbackGain",
		)
		return mapOf("route" to describeRoute())
	}

	// API 31+ 按 ROUTE_PREFERENCE 选通信设备；更早的版本用 SCO / 扬声器开关。
	private fun applyRoute(manager: AudioManager): String {
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) {
			val available = manager.availableCommunicationDevices
			// The first preferred type that some available device has wins. For example, a wired
			// headset plus the built-in speaker picks the headset. With no match, the device is
			// null, the current device is left alone and the route is "unknown".
			val device = ROUTE_PREFERENCE.firstNotNullOfOrNull { type -> available.firstOrNull { it.type == type } }
			// setCommunicationDevice is skipped when that device is already selected.
			if (device != null && manager.communicationDevice?.id != device.id) {
				manager.setCommunicationDevice(device)
			}
			return routeName(device?.type)
		}
		val types = manager.getDevices(AudioManager.GET_DEVICES_OUTPUTS).map { it.type }.toSet()
		// Before API 31, an SCO output takes priority. SCO is started only once per session, and
		// scoStarted records it so the link can be stopped later.
		if (AudioDeviceInfo.TYPE_BLUETOOTH_SCO in types) {
			if (!scoStarted) {
				manager.startBluetoothSco()
				scoStarted = true
			}
			manager.isBluetoothScoOn = true
			manager.isSpeakerphoneOn = false
			speakerphoneForced = false
			return "bluetooth"
		}
		// Leaving Bluetooth stops the SCO link that this engine started.
		if (scoStarted) {
			manager.isBluetoothScoOn = false
			manager.stopBluetoothSco()
			scoStarted = false
		}
		val wired = types.any {
			it == AudioDeviceInfo.TYPE_WIRED_HEADSET ||
				it == AudioDeviceInfo.TYPE_WIRED_HEADPHONES ||
				it == AudioDeviceInfo.TYPE_USB_HEADSET
		}
		// The speakerphone is turned on only when no wired or USB headset is present.
		manager.isSpeakerphoneOn = !wired
		speakerphoneForced = !wired
		return if (wired) "wired" else "speaker"
	}

	/**
	 * The input label is inferred from the output: Bluetooth and wired outputs imply their own
	 * mic, and anything else implies the built-in mic. For example, "speaker" gives "builtin_mic
	 * -> speaker".
	 */
	private fun describeRoute(): String {
		val input = when (output) {
			"bluetooth" -> "bluetooth"
			"wired" -> "wired"
			else -> "builtin_mic"
		}
		return "$input -> $output"
	}

	private fun reroute(removed: Boolean) {
		// Ignored when not opened. A device change that keeps the same route label emits nothing.
		if (!opened) return
		val manager = audioManager ?: return
		val previous = output
		val next = applyRoute(manager)
		if (next == previous) return
		Log.i(TAG, "route change: $previous -> $next (removed=$removed)")
		output = next
		mediaVolume?.follow(next)
		// Losing a headset or Bluetooth route also loses its mic, so the live capture ends as
		// routeLost.
		if (removed && (previous == "wired" || previous == "bluetooth")) {
			endCapture("routeLost")
		}
		emit(
			"onSession",
			mapOf("kind" to "routeChange", "reason" to if (removed) 2 else 1, "route" to describeRoute()),
		)
	}

	private fun focusChanged(change: Int) {
		if (!opened) return
		Log.i(TAG, "audio focus change: $change stoppedBySystem=$stoppedBySystem")
		// Any focus loss ends capture and playback once and marks the engine stopped. Regaining
		// focus only emits interruptionEnded, and nothing resumes until open is called again.
		// Other focus changes are ignored.
		when (change) {
			AudioManager.AUDIOFOCUS_LOSS_TRANSIENT, AudioManager.AUDIOFOCUS_LOSS -> if (!stoppedBySystem) {
				endCapture("interrupted")
				stopAllPlayback()
				stoppedBySystem = true
			}
			AudioManager.AUDIOFOCUS_GAIN -> if (stoppedBySystem) {
				emit("onSession", mapOf("kind" to "interruptionEnded"))
			}
		}
	}

	/**
	 * Same effect as losing focus; it runs when a read or write reports ERROR_DEAD_OBJECT.
	 */
	private fun mediaServicesReset() {
		if (opened && !stoppedBySystem) {
			Log.e(TAG, "media services died: engine stopped until next open")
			endCapture("mediaServicesReset")
			stopAllPlayback()
			stoppedBySystem = true
		}
	}

	fun startCapture(): Map<String, Any?> {
		if (!running) {
			Log.e(TAG, "startCapture: not open (opened=$opened stoppedBySystem=$stoppedBySystem)")
			throw CallAudioException("NotOpen", "通话音频没有打开")
		}
		// Only one capture can be live at a time; a second start fails with Busy until the first
		// has ended.
		capture?.let {
			Log.e(TAG, "startCapture: busy, capture ${it.id} still live")
			throw CallAudioException("Busy", "上一次采集还没物理结束")
		}
		// The recorder is built once per session and reused by later captures until teardown.
		val record = recorder()
		record.startRecording()
		if (record.recordingState != AudioRecord.RECORDSTATE_RECORDING) {
			Log.e(TAG, "startCapture: recording did not start (state=${record.recordingState})")
			throw CallAudioException("CaptureFailed", "录音没有开始")
		}
		val capture = Capture(++lastCaptureId)
		this.capture = capture
		// liveCapture is set before the reader starts, so its loop condition holds on the first
		// check.
		liveCapture = capture.id
		val thread = Thread({ read(record, capture.id) }, "call-audio-capture")
		thread.priority = Thread.MAX_PRIORITY
		thread.start()
		capture.thread = thread
		Log.i(TAG, "capture ${capture.id} started: route=${describeRoute()}")
		return mapOf("captureId" to capture.id, "inputSampleRate" to 16000, "route" to describeRoute())
	}

	/**
	 * For the live capture, ends it and returns its frame count. For an ended id, returns the
	 * count saved when it ended. For an unknown or evicted id, returns 0.
	 */
	fun stopCapture(captureId: Int): Int {
		if (capture?.id == captureId) return endCapture("stopped")
		return endedCaptures[captureId] ?: 0
	}

	/**
	 * Throws NotAllowed without the RECORD_AUDIO permission and CaptureFailed when the format is
	 * unusable or initialization fails.
	 */
	private fun recorder(): AudioRecord {
		record?.let { return it }
		val context = context() ?: throw CallAudioException("CaptureFailed", "没有 Context")
		if (context.checkSelfPermission(Manifest.permission.RECORD_AUDIO) != PackageManager.PERMISSION_GRANTED) {
			throw CallAudioException("NotAllowed", "没有麦克风权限")
		}
		val minBufferSize = AudioRecord.getMinBufferSize(
			16000,
			AudioFormat.CHANNEL_IN_MONO,
			AudioFormat.ENCODING_PCM_16BIT,
		)
		if (minBufferSize <= 0) {
			throw CallAudioException("CaptureFailed", "设备不支持 16 kHz 单声道采集")
		}
		val recorder = AudioRecord(
			android.media.MediaRecorder.AudioSource.VOICE_COMMUNICATION,
			16000,
			AudioFormat.CHANNEL_IN_MONO,
			AudioFormat.ENCODING_PCM_16BIT,
			maxOf(minBufferSize, 2560),
		)
		if (recorder.state != AudioRecord.STATE_INITIALIZED) {
			recorder.release()
			throw CallAudioException("CaptureFailed", "AudioRecord 没有初始化")
		}
		if (AcousticEchoCanceler.isAvailable()) {
			// create can return null; the field then stays null and the log shows "unavailable".
			echoCanceler = AcousticEchoCanceler.create(recorder.audioSessionId)?.also { it.setEnabled(true) }
		}
		if (NoiseSuppressor.isAvailable()) {
			noiseSuppressor = NoiseSuppressor.create(recorder.audioSessionId)?.also { it.setEnabled(true) }
		}
		// 系统把本会话静音时结束采集。
		val callback = object : AudioManager.AudioRecordingCallback() {
			override fun onRecordingConfigChanged(configs: List<AudioRecordingConfiguration>) {
				// Only this recorder's session counts, and silencing ends a capture only when one
				// is live.
				val configuration = configs.firstOrNull { it.clientAudioSessionId == recorder.audioSessionId }
				if (configuration != null && configuration.isClientSilenced && capture != null) {
					Log.w(TAG, "capture silenced by system")
					endCapture("interrupted")
				}
			}
		}
		Log.i(
			TAG,
			"recorder created: session=${recorder.audioSessionId} aec=${echoCanceler?.enabled ?: "unavailable"} ns=${noiseSuppressor?.enabled ?: "unavailable"}",
		)
		// Callbacks run on queue, the same thread where endCapture runs.
		recorder.registerAudioRecordingCallback(queue, callback)
		recordingCallback = callback
		record = recorder
		return recorder
	}

	/**
	 * Effects and the callback are released before the recorder whose session they use.
	 */
	private fun releaseRecorder() {
		val recorder = record ?: return
		recordingCallback?.let { recorder.unregisterAudioRecordingCallback(it) }
		echoCanceler?.release()
		noiseSuppressor?.release()
		recorder.release()
		record = null
		recordingCallback = null
		echoCanceler = null
		noiseSuppressor = null
	}

	// 在采集线程上阻塞读取 20 ms 的块，编码后交回 queue。
	private fun read(record: AudioRecord, captureId: Int) {
		val buffer = ByteArray(640)
		// Loops until endCapture or a newer capture changes liveCapture.
		while (liveCapture == captureId) {
			val read = record.read(buffer, 0, 640, AudioRecord.READ_BLOCKING)
			// A read that returns after the capture has ended is dropped, so no frame is emitted
			// past the end.
			if (liveCapture != captureId) break
			if (read <= 0) {
				Log.e(TAG, "capture $captureId: read returned $read")
				queue.execute {
					// Acts only if this capture is still the current one when the posted task
					// runs.
					if (capture?.id == captureId) {
						if (read == AudioRecord.ERROR_DEAD_OBJECT) {
							mediaServicesReset()
						} else {
							endCapture("engineReset", "读取麦克风失败：$read")
						}
					}
				}
				// The reader exits at once; the capture itself is ended on queue.
				return
			}
			// Only the bytes actually read are encoded, which may be fewer than 640.
			val pcm = Base64.encodeToString(buffer, 0, read, Base64.NO_WRAP)
			queue.execute { emitFrame(captureId, pcm) }
		}
	}

	private fun emitFrame(captureId: Int, pcm: String) {
		// Drops frames posted by a capture that has since ended. The first frame emitted gets
		// sequence 1.
		val capture = capture ?: return
		if (capture.id != captureId) return
		capture.sequence++
		if (capture.sequence == 1) Log.i(TAG, "capture $captureId: first frame")
		emit("onCaptureFrames", mapOf("captureId" to captureId, "sequence" to capture.sequence, "pcm" to pcm))
	}

	private fun endCapture(cause: String, message: String? = null): Int {
		// Returns 0 when no capture is live.
		val capture = capture ?: return 0
		// Clearing both first makes the reader loop and any queued emitFrame calls drop everything
		// after this point.
		this.capture = null
		liveCapture = 0
		record?.let {
			try {
				// Stopping the recorder lets a blocked read return, so the reader can see
				// liveCapture and exit.
				it.stop()
			} catch (ignored: Throwable) {
				// 录音器已失效时忽略
			}
		}
		// Waits at most 500 ms for the reader; the reader is not interrupted.
		capture.thread?.join(500)
		endedCaptures[capture.id] = capture.sequence
		// Insertion order makes keys.first() the oldest entry, so at most 32 counts are kept.
		if (endedCaptures.size > 32) {
			endedCaptures.remove(endedCaptures.keys.first())
		}
		if (cause == "stopped") {
			Log.i(TAG, "capture ${capture.id} ended: stopped after ${capture.sequence} frames")
		} else {
			Log.w(
				TAG,
				"capture ${capture.id} ended by system: $cause after ${capture.sequence} frames ${message ?: ""}",
			)
		}
		val payload = mutableMapOf<String, Any?>(
			"captureId" to capture.id,
			"cause" to cause,
			"lastSequence" to capture.sequence,
		)
		if (message != null) payload["message"] = message
		emit("onCaptureEnded", payload)
		return capture.sequence
	}

	fun play(id: String, audioBase64: String) {
		// A rejected play is reported as a failed event instead of an exception.
		if (!running) {
			val reason = if (opened) "被系统停了" else "没有打开"
			Log.e(TAG, "play $id rejected: $reason")
			emit("onPlayback", mapOf("kind" to "failed", "id" to id, "message" to "通话音频没有打开（$reason）"))
			return
		}
		Log.d(TAG, "play $id: queued behind ${sentences.size}")
		// The sentence joins the ledger before decoding, so playback follows submission order.
		sentences.add(Sentence(++nextToken, id))
		val token = nextToken
		decodeQueue.execute { decodeSpeech(audioBase64, token) }
	}

	// 解码在 decodeQueue，账在 queue：两条线从不同时碰 sentences。
	private fun decodeSpeech(audioBase64: String, token: Int) {
		// A decode error is captured in the Result and handled on queue.
		val result = runCatching { SpeechDecoder.decode(audioBase64, PLAYBACK_SAMPLE_RATE) }
		queue.execute { deliverSpeech(token, result) }
	}

	private fun deliverSpeech(token: Int, result: Result<ShortArray>) {
		// 句子已被摘走（token 对不上号）时，成功与失败一律丢。
		val sentence = sentences.firstOrNull { it.token == token } ?: return
		// On failure, the sentence leaves the ledger and the next head may start.
		val samples = result.getOrElse { error ->
			Log.e(TAG, "play ${sentence.id}: decode failed", error)
			sentences.remove(sentence)
			emit(
				"onPlayback",
				mapOf("kind" to "failed", "id" to sentence.id, "message" to (error.message ?: "音频解码失败")),
			)
			startHeadIfReady()
			return
		}
		// 解码期间引擎被停掉。
		if (!running) {
			Log.e(TAG, "play ${sentence.id}: engine stopped while decoding")
			sentences.remove(sentence)
			emit(
				"onPlayback",
				mapOf("kind" to "failed", "id" to sentence.id, "message" to "通话音频引擎已停止"),
			)
			startHeadIfReady()
			return
		}
		// Gives the sentence the next frame range. For example, with nothing accepted, a
		// 48000-frame sentence gets start 0 and end 48000, and a following 24000-frame sentence
		// gets start 48000 and end 72000.
		synchronized(playbackLock) {
			sentence.start = accepted
			sentence.frames = samples.size.toLong()
			accepted += samples.size
			scheduledEnds[sentence.token] = accepted
			chunks.add(Chunk(samples, generation))
		}
		// Integer division truncates: 48000 frames give 1000 ms, and 1000 frames give 20 ms.
		sentence.durationMs = (samples.size * 1000L / PLAYBACK_SAMPLE_RATE).toInt()
		startHeadIfReady()
	}

	// 队头句子已解码且尚未开播时开播。
	private fun startHeadIfReady() {
		val sentence = sentences.firstOrNull() ?: return
		// A head sentence that is still decoding holds back the started events of later sentences,
		// even if their chunks are already queued.
		if (sentence.start < 0 || sentence.started) return
		sentence.started = true
		synchronized(playbackLock) { snapshot = Snapshot(sentence.start, sentence.frames, sentence.durationMs) }
		Log.d(TAG, "play ${sentence.id}: started, ${sentence.durationMs} ms")
		emit("onPlayback", mapOf("kind" to "started", "id" to sentence.id, "durationMs" to sentence.durationMs))
	}

	private fun played(token: Int) {
		// Runs on queue when the playback thread sees the sentence's end frame presented; the next
		// head is then started.
		val sentence = sentences.firstOrNull { it.token == token } ?: return
		sentences.remove(sentence)
		if (sentence.started) {
			synchronized(playbackLock) { snapshot = null }
		}
		Log.d(TAG, "play ${sentence.id}: finished")
		emit("onPlayback", mapOf("kind" to "finished", "id" to sentence.id))
		startHeadIfReady()
	}

	/**
	 * Returns -1 when no sentence is playing or there is no track.
	 */
	fun playbackPosition(): Int = position() ?: -1

	private fun position(): Int? = synchronized(playbackLock) {
		val snapshot = snapshot ?: return null
		val device = track ?: return null
		// Frames spoken of the current sentence. For example, presented 72000 minus headBase 0
		// minus start 48000 gives 24000, which is 500 ms.
		val spoken = (presented(device) - headBase - snapshot.start).coerceAtLeast(0)
		// 钳在 [0, frames] 与 durationMs 内。
		return (spoken.coerceAtMost(snapshot.frames) * 1000 / PLAYBACK_SAMPLE_RATE).toInt().coerceAtMost(snapshot.durationMs)
	}

	/**
	 * Returns the started head's id and its played milliseconds, or null and 0 when nothing had
	 * started.
	 */
	fun stopAllPlayback(): Pair<String?, Int> {
		// 只有已开播的队头句子才有播放进度。
		val sentence = sentences.firstOrNull()?.takeIf { it.started }
		val playedMs = if (sentence != null) position() ?: 0 else 0
		// The ledger is copied before clearing so that every dropped sentence gets a stopped
		// event.
		val stopped = sentences.map { it }
		sentences.clear()
		if (stopped.isNotEmpty()) Log.i(TAG, "stopped ${stopped.size} queued sentence(s), playing=${sentence?.id ?: "none"} at $playedMs ms")
		// 递增纪元，让播放线程丢掉在途的旧块。
		synchronized(playbackLock) {
			snapshot = null
			generation++
			chunks.clear()
			scheduledEnds.clear()
			track?.let {
				try {
					// Pause and flush drop the audio the track still holds; play resumes it for
					// later chunks.
					it.pause()
					it.flush()
					it.play()
				} catch (ignored: Throwable) {
					// track 已失效时忽略
				}
				// After the flush, positions count from the new head, and accepted restarts at 0
				// to match.
				headBase = head(it)
			}
			accepted = 0
		}
		for (item in stopped) {
			emit("onPlayback", mapOf(
				"kind" to "stopped",
				"id" to item.id,
				"playedMs" to if (item === sentence) playedMs else 0,
			))
		}
		return sentence?.id to playedMs
	}

	// 播放线程：取块写入 track，并汇报已播完的句子。
	private fun playback(player: AudioTrack) {
		try {
			while (!Thread.currentThread().isInterrupted) {
				// The 20 ms poll timeout lets reportPlayed run even when no chunk arrives, so the
				// last sentence's end is still seen.
				val chunk = chunks.poll(20, TimeUnit.MILLISECONDS)
				// The thread exits when write reports the track dead.
				if (chunk != null && !write(player, chunk)) return
				reportPlayed(player)
			}
		} catch (ignored: InterruptedException) {
			// teardown 中断播放线程
		}
	}

	// 返回 false 表示媒体服务已失效，播放线程应退出。
	private fun write(player: AudioTrack, chunk: Chunk): Boolean {
		var offset = 0
		while (offset < chunk.samples.size) {
			val written = synchronized(playbackLock) {
				// A chunk from an older generation is abandoned partway through; returning true
				// keeps the thread running.
				if (chunk.generation != generation) return true
				// Writes at most 960 frames (20 ms) per step under the lock, so a stop takes
				// effect before the next step.
				player.write(
					chunk.samples,
					offset,
					minOf(960, chunk.samples.size - offset),
					AudioTrack.WRITE_NON_BLOCKING,
				)
			}
			if (written < 0) {
				Log.e(TAG, "AudioTrack write failed: $written")
				// Recovery runs on queue: a dead track stops the engine, and any other error drops
				// all playback.
				queue.execute {
					if (written == AudioTrack.ERROR_DEAD_OBJECT) {
						mediaServicesReset()
					} else {
						stopAllPlayback()
					}
				}
				return written != AudioTrack.ERROR_DEAD_OBJECT
			}
			offset += written
			if (offset < chunk.samples.size) {
				// A zero write means the track buffer is full. The thread sleeps 5 ms and keeps
				// reporting ends while it waits.
				if (written == 0) Thread.sleep(5)
				reportPlayed(player)
			}
		}
		return true
	}

	private fun reportPlayed(player: AudioTrack) {
		// Collects every scheduled end at or below the presented frame, removes them and posts
		// each to played on queue.
		val ended = synchronized(playbackLock) {
			if (scheduledEnds.isEmpty()) return
			val presented = presented(player) - headBase
			val tokens = scheduledEnds.filterValues { it <= presented }.keys.toList()
			tokens.forEach { scheduledEnds.remove(it) }
			tokens
		}
		for (token in ended) {
			queue.execute { played(token) }
		}
	}

	/**
	 * playbackHeadPosition is a 32-bit counter; masking reads it as unsigned.
	 */
	private fun head(player: AudioTrack): Long = player.playbackHeadPosition.toLong() and 0xffffffffL

	// 用时间戳外推实际出声的帧位；与头位相差超过半秒时退回头位。
	private fun presented(player: AudioTrack): Long {
		val head = head(player)
		if (!player.getTimestamp(timestamp)) return head
		// Frames elapsed since the timestamp are nanoseconds × 48000 / 1e9; for example, 10 ms
		// gives 480.
		val elapsed = (System.nanoTime() - timestamp.nanoTime).coerceAtLeast(0) * PLAYBACK_SAMPLE_RATE / 1_000_000_000L
		val lead = head - (timestamp.framePosition + elapsed)
		// For example, with head 10000 and a timestamp at frame 8000 taken 10 ms ago, the estimate
		// is 8480 and the lead is 1520, so 8480 is returned. A negative lead, or one over 24000
		// frames, returns head instead.
		return if (lead in 0..24000) head - lead else head
	}

	fun teardown(reason: String = "close") {
		// Can be called repeatedly and runs for close, reopen and open failure. It ends capture
		// and playback, stops the playback thread, releases the track and recorder, and restores
		// the system audio settings.
		if (opened || capture != null || sentences.isNotEmpty()) {
			Log.i(
				TAG,
				"teardown($reason): opened=$opened stoppedBySystem=$stoppedBySystem capture=${capture?.id ?: 0} queued=${sentences.size}",
			)
		}
		// Capture ends before releaseRecorder, so the reader is stopped and joined first.
		endCapture("stopped")
		stopAllPlayback()
		// The interrupt wakes the poll; the thread is then joined for up to 1 s.
		playbackThread?.interrupt()
		playbackThread?.join(1000)
		playbackThread = null
		val player = synchronized(playbackLock) {
			snapshot = null
			// The track is detached under the lock, so position() sees null from this point on.
			track.also { track = null }
		}
		if (player != null) {
			try {
				player.pause()
				player.flush()
				player.stop()
			} catch (ignored: Throwable) {
				// track 已失效时忽略
			}
			player.release()
		}
		releaseRecorder()
		audioManager?.let { manager ->
			mediaVolume?.stop()
			deviceCallback?.let { manager.unregisterAudioDeviceCallback(it) }
			if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) {
				manager.clearCommunicationDevice()
			}
			if (scoStarted) {
				manager.isBluetoothScoOn = false
				manager.stopBluetoothSco()
			}
			if (speakerphoneForced) {
				manager.isSpeakerphoneOn = false
			}
			previousMode?.let { manager.mode = it }
			focusRequest?.let { manager.abandonAudioFocusRequest(it) }
		}
		mediaVolume = null
		deviceCallback = null
		scoStarted = false
		speakerphoneForced = false
		previousMode = null
		focusRequest = null
		opened = false
		// Everything is reset so the next open starts from scratch.
		stoppedBySystem = false
	}

	fun destroy() {
		// Runs teardown on queue and waits up to 2 s. A timeout or error is only logged, and both
		// executors are shut down either way.
		runCatching { queue.submit(Runnable { teardown("destroy") }).get(2, TimeUnit.SECONDS) }
			.exceptionOrNull()
			?.let { Log.w(TAG, "destroy: teardown did not finish", it) }
		queue.shutdown()
		// shutdownNow drops any decodes still pending.
		decodeQueue.shutdownNow()
	}

	companion object {
		private const val TAG = "CallAudio"

		// 播放采样率。
		private const val PLAYBACK_SAMPLE_RATE = 48000
	}
}
