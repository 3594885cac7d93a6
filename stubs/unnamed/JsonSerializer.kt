// Stand-in for PostHog's serializer, over Gson.
package unnamed

import com.google.gson.Gson
import java.io.Reader
import java.io.Writer
import java.lang.reflect.Type

class JsonCodec(private val gson: Gson) {
  fun write(value: Any?, type: Type, out: Writer) = gson.toJson(value, type, out)

  fun <T> fromJson(input: Reader, type: Class<T>): T = gson.fromJson(input, type)

  fun fromJson(input: Reader, type: Type): Any? = gson.fromJson(input, type)
}

class JsonSerializer {
  @JvmField val delegate = JsonCodec(Gson())
}

object TextEncoding {
  @JvmField val CHARSET = Charsets.UTF_8
}

object StreamUtils {
  /** Closes [stream]; a close failure is added to [cause]. */
  @JvmStatic
  fun closeFinally(stream: java.io.Closeable, cause: Throwable?) {
    try {
      stream.close()
    } catch (t: Throwable) {
      cause?.addSuppressed(t)
    }
  }
}

/** Time-ordered UUIDs (version 7). */
object Ids {
  private val random = java.security.SecureRandom()

  @JvmStatic
  fun next(): java.util.UUID {
    // 48 bits of Unix milliseconds, the version nibble 7, then random bits under the RFC 4122 variant.
    val high = (System.currentTimeMillis() shl 16) or 0x7000L or (random.nextInt() and 0xFFF).toLong()
    val low = (random.nextLong() and 0x3FFFFFFFFFFFFFFFL) or Long.MIN_VALUE
    return java.util.UUID(high, low)
  }
}
