// Stand-in for PostHog's serializer, over Gson.
package unnamed

import com.google.gson.Gson
import java.io.Reader
import java.io.Writer
import java.lang.reflect.Type

class JsonCodec(private val gson: Gson) {
  fun write(value: Any?, type: Type, out: Writer) = gson.toJson(value, type, out)

  fun <T> fromJson(input: Reader, type: Class<T>): T = gson.fromJson(input, type)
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

object Ids {
  @JvmStatic fun next() = java.util.UUID.randomUUID().toString()
}
