/*
 * Prints a start-up report instead of asserting anything. It reads the application Robolectric
 * created and the flag and config state left after start, then builds MainActivity through setup
 * and prints its decor view tree one view per line.
 */
package ai.pelravel.otterbay

import android.view.View
import android.view.ViewGroup
import com.facebook.react.internal.featureflags.ReactNativeFeatureFlagsCxxInterop
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import unnamed.ConfigRegistry
import unnamed.ReactFlags
import unnamed.SplashScreenConfig

/** The README's start command: starts the app under Robolectric as the launcher would, and prints it. */
@RunWith(RobolectricTestRunner::class)
class StartApp {
  @Test
  fun start() {
    val app = RuntimeEnvironment.getApplication()
    println("Application: ${app.javaClass.name} created")
    println("  flag mode ${ReactFlags.mode}, flags ${ReactNativeFeatureFlagsCxxInterop.provider?.javaClass?.simpleName}, config initialized ${ConfigRegistry.initialized}")
    val activity = Robolectric.buildActivity(MainActivity::class.java).setup().get()
    println("Launcher screen: ${activity.javaClass.name}, splash showing: ${SplashScreenConfig.visible}")
    println("Screen holds:")
    printTree(activity.window.decorView, "  ")
  }

  private fun printTree(view: View, indent: String) {
    // A view with no id prints only its class name. Any other view also gets its resource entry
    // name after a "#", e.g. "FrameLayout #content" for android.R.id.content.
    println("$indent${view.javaClass.simpleName}${if (view.id != View.NO_ID) " #" + view.resources.getResourceEntryName(view.id) else ""}")
    if (view is ViewGroup) {
      // Each level of nesting adds two spaces to the indent.
      for (i in 0 until view.childCount) printTree(view.getChildAt(i), "$indent  ")
    }
  }
}
