// Stand-ins for the splash-screen helpers: the splash shows from install() until React's content
// appears.
package unnamed

import android.app.Activity
import android.view.View
import android.view.ViewTreeObserver
import android.window.SplashScreenView
import com.facebook.react.bridge.ReactMarker
import com.facebook.react.bridge.ReactMarkerConstants

object SplashScreenConfig {
  @JvmStatic @Volatile var visible = false

  /** Ends the splash when React's content appears. */
  @JvmField
  val markerListener: ReactMarker.MarkerListener =
      object : ReactMarker.MarkerListener {
        override fun logMarker(name: ReactMarkerConstants, tag: String?, instanceKey: Int) {
          if (name == ReactMarkerConstants.CONTENT_APPEARED) {
            visible = false
            ReactMarker.removeListener(this)
          }
        }
      }
}

open class SplashScreenHelper(val activity: Activity) {
  var callback: SplashCallback? = null
    private set

  open fun install() {
    SplashScreenConfig.visible = true
  }

  fun setCallback(callback: SplashCallback) {
    this.callback = callback
  }
}

/** API 31 and up: the platform's splash screen, removed when it exits. */
class SplashScreenHelper31(activity: Activity) : SplashScreenHelper(activity) {
  override fun install() {
    super.install()
    activity.splashScreen.setOnExitAnimationListener { view -> callback?.onExit(view) }
  }
}

/** Removes the splash view when the splash exits. */
class SplashCallback(val kind: Int) {
  fun onExit(view: SplashScreenView) {
    view.remove()
  }
}

/** Holds the first frame back while the splash shows. */
class PreDrawListener(val kind: Int, val view: View) : ViewTreeObserver.OnPreDrawListener {
  override fun onPreDraw(): Boolean {
    if (SplashScreenConfig.visible) return false
    view.viewTreeObserver.removeOnPreDrawListener(this)
    return true
  }
}
