// Stand-in for React Native's ReactActivity: the base of the app's main screen.
package unnamed

import android.app.Activity
import android.os.Bundle

open class BaseActivity : Activity() {
  override fun onCreate(savedInstanceState: Bundle?) {
    super.onCreate(savedInstanceState)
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
