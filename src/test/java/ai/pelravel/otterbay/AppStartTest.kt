/*
 * Starts MainApplication and MainActivity under Robolectric and checks what start-up leaves
 * behind. startWithRecorder adds an extra Package to ProviderRegistry.packages and clears
 * LifecycleListenerCache.listeners before calling onCreate, so the application must ask the
 * providers again and the recorder's listener writes into events. reset undoes both after each
 * test, because the registry and the cache are static and would otherwise carry into the next
 * test. Two tests build MainActivity instead: one watches the splash flag and the pre-draw hold,
 * the other presses back at two API levels.
 */
package ai.pelravel.otterbay

import android.app.Application
import android.content.Context
import android.content.res.Configuration
import android.os.Build
import android.view.View
import com.facebook.react.internal.featureflags.ReactNativeFeatureFlagsCxxInterop
import com.facebook.react.views.view.isEdgeToEdgeFeatureFlagOn
import com.facebook.soloader.SoLoader
import expo.modules.core.interfaces.Package
import java.io.File
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.shadows.ShadowLog
import org.robolectric.util.ReflectionHelpers
import unnamed.ConfigRegistry
import unnamed.FeatureFlagMode
import unnamed.LifecycleListener
import unnamed.LifecycleListenerCache
import unnamed.ProviderRegistry
import unnamed.ReactFlags
import unnamed.SplashScreenConfig
import unnamed.StableFlags

@RunWith(RobolectricTestRunner::class)
class AppStartTest {
  private val events = ArrayList<String>()
  /**
   * Counts calls to createApplicationLifecycleListeners. The first test expects 1 after both
   * onCreate and a configuration change, so the listener list is built once and reused.
   */
  private var queried = 0
  private val recorder =
      object : Package {
        override fun createApplicationLifecycleListeners(context: Context): List<LifecycleListener> {
          queried++
          return listOf(
              object : LifecycleListener {
                override fun onCreate(application: Application) {
                  events.add("create")
                }

                override fun onConfigurationChanged() {
                  events.add("config")
                }
              })
        }
      }

  @After
  fun reset() {
    ProviderRegistry.packages.remove(recorder)
    LifecycleListenerCache.listeners = null
  }

  private fun startWithRecorder(): MainApplication {
    val app = RuntimeEnvironment.getApplication() as MainApplication
    // Cleared after the application is fetched, so a list cached by an earlier onCreate is not
    // reused and the recorder is sure to be asked.
    LifecycleListenerCache.listeners = null
    ProviderRegistry.packages.add(recorder)
    // A second onCreate on the same application object. The assertions that follow depend on this
    // call, not on Robolectric's own start.
    app.onCreate()
    return app
  }

  @Test
  fun startTakesStableFlagsAndCallsEveryListenerOnce() {
    val app = startWithRecorder()
    assertEquals(FeatureFlagMode.STABLE, ReactFlags.mode)
    assertNotNull(SoLoader.mapping)
    assertTrue(ReactNativeFeatureFlagsCxxInterop.provider is StableFlags)
    assertTrue(ConfigRegistry.initialized)
    assertTrue(isEdgeToEdgeFeatureFlagOn)
    assertEquals(listOf("create"), events)

    app.onConfigurationChanged(Configuration())
    assertEquals(listOf("create", "config"), events)
    assertEquals("providers are asked once", 1, queried)
  }

  @Test
  fun failedNativeLoadIsLoggedAndSkipsTheRest() {
    val app = RuntimeEnvironment.getApplication() as MainApplication
    // getDir creates lib-main as a folder. Deleting it and writing a file at the same path leaves
    // a plain file there, so the native-library setup in onCreate meets an IOException.
    val libDir = app.getDir("lib-main", Context.MODE_PRIVATE)
    libDir.delete()
    File(libDir.path).writeText("not a folder")
    startWithRecorder()
    // No "create" event: after the failure onCreate logs under the CrashLogger tag and returns
    // before the lifecycle listeners run.
    assertTrue(events.isEmpty())
    assertTrue(ShadowLog.getLogsForTag("CrashLogger").any { it.throwable is java.io.IOException })
  }

  @Test
  fun mainScreenHoldsFramesUntilContentAppears() {
    val controller = Robolectric.buildActivity(MainActivity::class.java).create().start().resume()
    val content = controller.get().findViewById<View>(android.R.id.content)
    assertTrue(SplashScreenConfig.visible)
    // dispatchOnPreDraw returns true when a pre-draw listener cancels the frame, so true means the
    // splash screen is still holding drawing.
    assertTrue("first frame waits", content.viewTreeObserver.dispatchOnPreDraw())
    // Shown on screen, the React root view's content appears.
    controller.visible()
    assertFalse(SplashScreenConfig.visible)
    // Once content has appeared the hold is gone and frames are let through.
    assertFalse(content.viewTreeObserver.dispatchOnPreDraw())
  }

  @Test
  fun backMovesTaskToBackOnApi30AndFinishesOnNewer() {
    val activity = Robolectric.buildActivity(MainActivity::class.java).setup().get()
    // At the run's own SDK level, back finishes the activity.
    @Suppress("DEPRECATION") activity.onBackPressed()
    assertTrue(activity.isFinishing)

    val old = Robolectric.buildActivity(MainActivity::class.java).setup().get()
    // SDK_INT is patched statically so MainActivity takes its API 30 branch. The finally block
    // puts 35 back even if onBackPressed throws, so later tests see the usual level.
    ReflectionHelpers.setStaticField(Build.VERSION::class.java, "SDK_INT", 30)
    try {
      @Suppress("DEPRECATION") old.onBackPressed()
    } finally {
      ReflectionHelpers.setStaticField(Build.VERSION::class.java, "SDK_INT", 35)
    }
    // At API 30 the task is moved to the back instead, so the activity is not finishing.
    assertFalse(old.isFinishing)
  }
}
