// Stand-in for merged library statics: Media3's postOrRun and the Material icons built once.
package unnamed

import android.os.Handler
import android.os.Looper

object IconCache {
  /** Icons.Filled.Close. */
  @JvmField var filledClose: ImageVector? = null

  /** Runs [task] at once on the handler's own thread, else posts it; false once the looper has quit. */
  @JvmStatic
  fun postOrRun(handler: Handler, task: Runnable): Boolean {
    if (handler.looper != Looper.myLooper()) return handler.post(task)
    task.run()
    return true
  }
}
