// Stand-in for the purchases library's log call: one line at a level, tagged by LogFormat.prefix.
package unnamed

object LogDispatcher {
  @JvmStatic
  fun log(level: LogLevel, prefix: StringBuilder, handler: Logger2, message: String) {
    val tag = LogFormat.prefix(level, prefix)
    when (level) {
      LogLevel.VERBOSE -> handler.verbose(tag, message)
      LogLevel.DEBUG -> handler.debug(tag, message)
      LogLevel.INFO -> handler.info(tag, message)
      LogLevel.WARN -> handler.warn(tag, message)
      LogLevel.ERROR -> handler.error(message, null)
    }
  }
}
