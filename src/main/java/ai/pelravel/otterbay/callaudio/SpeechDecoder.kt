package ai.pelravel.otterbay.callaudio

import android.util.Base64
import java.nio.ByteBuffer
import java.nio.ByteOrder
import kotlin.math.roundToInt

/**
 * Decodes base64 speech audio into mono 16-bit samples at the rate asked. Reads WAV (RIFF, PCM
 * 16-bit, mono or stereo, any sample rate); anything else throws with a message.
 */
internal object SpeechDecoder {
  fun decode(audioBase64: String, rate: Int): ShortArray {
    val bytes = Base64.decode(audioBase64, Base64.DEFAULT)
    val wav = ByteBuffer.wrap(bytes).order(ByteOrder.LITTLE_ENDIAN)
    fun tag(at: Int) = String(bytes, at, 4, Charsets.US_ASCII)
    if (bytes.size < 12 || tag(0) != "RIFF" || tag(8) != "WAVE") throw IllegalArgumentException("不是 WAV 音频")
    var channels = 0
    var sourceRate = 0
    var data = -1
    var dataSize = 0
    var at = 12
    // Chunks are id, size and body, padded to an even length.
    while (at + 8 <= bytes.size) {
      val size = minOf(wav.getInt(at + 4), bytes.size - at - 8)
      when (tag(at)) {
        "fmt " -> {
          if (wav.getShort(at + 8).toInt() != 1 || wav.getShort(at + 22).toInt() != 16) {
            throw IllegalArgumentException("只支持 16 位 PCM 的 WAV")
          }
          channels = wav.getShort(at + 10).toInt()
          sourceRate = wav.getInt(at + 12)
        }
        "data" -> {
          data = at + 8
          dataSize = size
        }
      }
      at += 8 + size + (size and 1)
    }
    if (channels !in 1..2 || sourceRate <= 0 || data < 0) throw IllegalArgumentException("WAV 缺少格式或数据")
    // Stereo is mixed down to mono.
    val mono = FloatArray(dataSize / (2 * channels)) { frame ->
      var sum = 0f
      for (channel in 0 until channels) sum += wav.getShort(data + (frame * channels + channel) * 2)
      sum / channels
    }
    if (mono.isEmpty()) throw IllegalArgumentException("WAV 没有音频数据")
    // Linear interpolation onto the asked rate.
    return ShortArray((mono.size.toLong() * rate / sourceRate).toInt()) { i ->
      val position = i.toDouble() * sourceRate / rate
      val index = position.toInt()
      val next = mono[minOf(index + 1, mono.size - 1)]
      (mono[index] + (next - mono[index]) * (position - index)).roundToInt().toShort()
    }
  }
}
