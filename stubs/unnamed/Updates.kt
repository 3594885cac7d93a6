// Stand-in for expo-updates' controller: it keeps the reload screen's options and reloads the app
// by starting its launcher activity afresh.
package unnamed

import android.app.AppGlobals
import android.content.Context
import android.content.Intent
import android.graphics.Color
import expo.modules.updates.reloadscreen.ReloadScreenOptions
import kotlin.coroutines.Continuation

class ReloadScreenConfig(val backgroundColor: Int, val fade: Boolean)

object ReloadScreenConverter {
  fun convert(options: ReloadScreenOptions) =
      ReloadScreenConfig(options.backgroundColor?.let(Color::parseColor) ?: Color.WHITE, options.fade ?: false)
}

class ReloadScreenManager {
  var currentOptions: ReloadScreenConfig? = null
}

class UpdatesController(private val context: Context) {
  private val reloadScreen = ReloadScreenManager()

  fun reloadScreenManager(): ReloadScreenManager? = reloadScreen

  /**
   * Restarts the launcher activity in a cleared task, unlike expo-updates, which reloads the React
   * app within its running process.
   */
  fun reload(cont: Continuation<Any?>): Any? {
    val launch = context.packageManager.getLaunchIntentForPackage(context.packageName)!!
    context.startActivity(launch.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK or Intent.FLAG_ACTIVITY_CLEAR_TASK))
    return Unit
  }
}

object UpdatesAccess {
  private val controller by lazy { UpdatesController(AppGlobals.getInitialApplication()) }

  fun controller() = controller
}
