// Stand-in for the host's crash logger: writes the error to the system log.
package unnamed

import android.util.Log

object CrashLogger {
  @JvmStatic
  fun log(error: Throwable) {
    Log.e("CrashLogger", error.message, error)
  }
}
