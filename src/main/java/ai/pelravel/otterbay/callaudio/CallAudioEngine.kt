package ai.pelravel.otterbay.callaudio

import android.media.AudioDeviceInfo

private const val MIC_RATE = 16_000
/**
 * Output runs at three times MIC_RATE. A 960-frame piece is 20 ms here, and the lag cap is 24,000
 * frames.
 */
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
 * MediaVolume compares against these strings, so they must stay in step with it. A2DP counts as
 * "bluetooth" even though it is absent from ROUTE_PREFERENCE. A null or unlisted type gives
 * "unknown".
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
