// Stand-in for PostHog's native-crash scan: finds crash dumps older than this run.
package unnamed

import android.content.Context
import java.io.File
import java.io.FileFilter

class ScanTarget(@JvmField val directory: File)

/** Kind 0 selects crash dump files. */
class CrashFileFilter(private val context: Context, kind: Int) : FileFilter {
  override fun accept(file: File) = file.isFile && file.name.endsWith(".dmp")
}

class NativeCrashScanner(@JvmField val config: AnalyticsConfig, @JvmField val context: Context, @JvmField val startTime: () -> Long) {
  @JvmField val found = ArrayList<File>()

  /** Keeps the dumps written at least [age] ms before now: those of earlier runs. */
  fun scan(target: ScanTarget, filter: CrashFileFilter, age: Long) {
    val cutoff = config.timeSource!!.currentTimeMillis() - age
    target.directory.listFiles(filter)?.filterTo(found) { it.lastModified() <= cutoff }
  }

  fun finishScan() = config.logger.log("Native crash scan found ${found.size} crash dumps.")
}
