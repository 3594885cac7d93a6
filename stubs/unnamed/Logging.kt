// Stand-in for the purchases library's logging helpers: levels, intents, the handler and the
// level threshold, shared by every purchases fragment.
package unnamed

import android.util.Log

/** Log levels in increasing severity; a line logs when `LogConfig.level <= its level`. */
enum class LogLevel { VERBOSE, DEBUG, INFO, WARN, ERROR }

/** Why a line is logged; [entries] gives the emoji that prefix its message. */
enum class LogEvent(private vararg val emoji: String) {
  DEBUG("\u2139\uFE0F"),
  GOOGLE_ERROR("\uD83E\uDD16", "\u203C\uFE0F"),
  GOOGLE_WARNING("\uD83E\uDD16"),
  INFO("\u2139\uFE0F"),
  PURCHASE("\uD83D\uDCB0"),
  RC_ERROR("\uD83D\uDE3F", "\u203C\uFE0F"),
  RC_PURCHASE_SUCCESS("\uD83D\uDE3B", "\uD83D\uDCB0"),
  RC_SUCCESS("\uD83D\uDE3B"),
  USER("\uD83D\uDC64"),
  WARNING("\u26A0\uFE0F"),
  AMAZON_WARNING("\uD83D\uDCE6"),
  AMAZON_ERROR("\uD83D\uDCE6", "\u203C\uFE0F"),
  GALAXY_WARNING("\uD83C\uDF0C"),
  GALAXY_ERROR("\uD83C\uDF0C", "\u203C\uFE0F");

  fun entries(): List<String> = emoji.asList()
}

/** Maps [LogEvent] ordinals to switch cases: 1, 5, 8, 9 debug; 4, 7 info; 3, 10, 11, 13 warn; 2, 6, 12, 14 error. */
object LogEventSwitchMap {
  @JvmField val caseByOrdinal: IntArray = IntArray(LogEvent.entries.size) { it + 1 }
}

interface Logger2 {
  fun verbose(tag: String, message: String)

  fun debug(tag: String, message: String)

  fun info(tag: String, message: String)

  fun warn(tag: String, message: String)

  fun error(message: String, throwable: Throwable?)
}

/** Writes to the system log. */
class DefaultLogHandler : Logger2 {
  override fun verbose(tag: String, message: String) {
    Log.v(tag, message)
  }

  override fun debug(tag: String, message: String) {
    Log.d(tag, message)
  }

  override fun info(tag: String, message: String) {
    Log.i(tag, message)
  }

  override fun warn(tag: String, message: String) {
    Log.w(tag, message)
  }

  override fun error(message: String, throwable: Throwable?) {
    Log.e(LogFormat.prefix(LogLevel.ERROR, StringBuilder("[Purchases] - ")), message, throwable)
  }
}

object LogConfig {
  /** The lowest level that logs. */
  @JvmField var level: LogLevel = LogLevel.INFO
}

object Logs {
  @JvmField var handler: Logger2 = DefaultLogHandler()

  /** A future that already holds [result]. */
  @JvmStatic fun immediateResult(result: CommandResult) = ResultFuture().apply { complete(result) }
}

object LogFormat {
  /** The tag: the given prefix followed by the level's name. */
  @JvmStatic
  fun prefix(level: LogLevel, prefix: StringBuilder): String = prefix.append(level.name).toString()

  /** PostHog's error line: the prefix, the failure and the suffix. */
  @JvmStatic
  fun logError(prefix: String, failure: Throwable, suffix: Char, logger: AnalyticsLogger) = logger.log("$prefix$failure$suffix")
}
