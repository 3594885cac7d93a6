// Stand-in for React Native's ReactActivity: the base of the app's main screen.
package unnamed

import android.app.Activity
import android.os.Bundle
import com.facebook.react.ReactApplication
import com.facebook.react.ReactNativeHost

open class BaseActivity : Activity() {
  override fun onCreate(savedInstanceState: Bundle?) {
    super.onCreate(savedInstanceState)
    // Loads the JS app, which Expo registers as "main", through the application's React host.
    val delegate =
        ReactScreenDelegate(this, "main", intent?.extras, (application as ReactApplication).reactHost, ReactNativeHost(application))
    DispatchRunnable(14, delegate).run()
  }

  @Deprecated("Deprecated in Java")
  override fun onBackPressed() {
    handleBackPress()
  }

  /** The default back handling. */
  open fun handleBackPress() {
    @Suppress("DEPRECATION")
    super.onBackPressed()
  }
}
