// Stand-in for the PostHog React Native plugin's exception privacy rules, its JS-side state and its processor chain.
// The file gives no lists or patterns: these are the plainest the call sites' rules need (PII-free codes, names and paths).
package unnamed

import java.io.Serializable
import java.util.concurrent.atomic.AtomicReference

object ExceptionSanitizer {
  /** Types whose own message is kept. */
  @JvmField val allowedTypes = setOf("OutOfMemoryError", "StackOverflowError")
  @JvmField val allowedPropertyKeys = setOf("\$lib", "\$lib_version", "\$session_id")

  /** A class name, plain or qualified. */
  @JvmField val typePattern = Regex("[A-Za-z_$][\\w$]*(\\.[A-Za-z_$][\\w$]*)*")
  @JvmField val spacedTypeNames = setOf("Unhandled Promise Rejection")
  @JvmField val errorValuePattern = Regex("Network request failed")

  /** Error codes such as ERR_TIMEOUT. */
  @JvmField val valuePattern = Regex("[A-Z0-9_]{1,64}")
  @JvmField val exceptionFields = listOf("module")
  @JvmField val mechanismFields = listOf("type", "handled", "synthetic")

  /** A path of names, with no spaces, queries or schemes. */
  @JvmField val filenamePattern = Regex("/?[\\w$.-]+(/[\\w$.-]+)*")
  @JvmField val bareFilenames = setOf("native")
  @JvmField val frameFields = listOf("filename", "abs_path", "function", "module", "lineno", "colno", "in_app", "instruction_addr", "platform")
  @JvmField val functionPattern = Regex("[\\w$.<>]+")
  @JvmField val safeValuePattern = Regex("[\\w$.:-]{1,128}")
  @JvmField val allowedLevels = setOf("fatal", "error", "warning", "info", "debug")
  @JvmField val sourcePattern = Regex("[a-z_]{1,32}")
  @JvmField val debugImageFields = listOf("type", "code_file", "debug_id", "image_addr", "image_size")

  /** Numbers and booleans as they are, strings that match [safeValuePattern], else null. */
  @JvmStatic
  fun sanitizeValue(value: Any?): Serializable? = when (value) {
    is Number, is Boolean -> value as Serializable
    is String -> value.takeIf { safeValuePattern.matches(it) }
    else -> null
  }
}

/** What the JS side reports: messages of errors it already sent, and overrides for the next $exception. */
object ExceptionContext {
  @JvmField val reportedMessages = ArrayList<String>()
  @JvmField val pendingOverrides = AtomicReference<Map<String, Any?>?>()
  @JvmField val overrideKeys = listOf("\$exception_level", "\$exception_source")
}

object ExceptionProcessors {
  /** Drops JS errors already reported, then applies overrides; the sanitiser (kind 0) would drop every other event. */
  @JvmField val processors = listOf(PostHogExceptionProcessor(1), PostHogExceptionProcessor(2))
}
