// Stand-ins for React Native's activity delegate, its root delegates (bridgeless and legacy), the
// architecture flags it reads and the surface root view.
package unnamed

import android.app.Activity
import android.content.Context
import android.os.Bundle
import android.widget.FrameLayout
import com.facebook.react.ReactHost
import com.facebook.react.ReactNativeHost
import com.facebook.react.internal.featureflags.ReactNativeFeatureFlagsCxxInterop
import com.facebook.react.internal.featureflags.ReactNativeFeatureFlagsProvider
import java.lang.ref.WeakReference

/** The React activity's delegate; its onCreate body is DispatchRunnable kind 14. */
class ReactScreenDelegate(
    val activity: Activity?,
    private val appKey: String?,
    private val launchOptions: Bundle?,
    private val host: ReactHost,
    private val legacyHost: ReactNativeHost,
) {
  var reactDelegate: RootDelegate? = null

  fun getMainComponentName(): String? = appKey

  fun composeLaunchOptions(): Bundle? = launchOptions

  /** React Native's default; an app turns it on by overriding. */
  fun isWideColorGamutEnabled(): Boolean = false

  fun getPlainActivity(): Activity = checkNotNull(activity)

  fun getReactHost(): ReactHost = host

  fun getReactNativeHost(): ReactNativeHost = legacyHost

  /** Fabric comes with the bridgeless architecture here. */
  fun isFabricEnabled(): Boolean = ArchitectureFlags.provider.enableBridgelessArchitecture()

  /** Starts [appKey] in a new root view and shows that view as the activity's content. */
  fun loadApp(appKey: String) {
    val delegate = checkNotNull(reactDelegate)
    getPlainActivity().setContentView(delegate.loadApp(appKey))
  }
}

object ArchitectureFlags {
  /** The provider the application set; the legacy defaults when none is set. */
  val provider: ReactNativeFeatureFlagsProvider
    get() = ReactNativeFeatureFlagsCxxInterop.provider ?: object : ReactNativeFeatureFlagsProvider {}
}

/** Runs the main component through the React host, or through [nativeHost] when that is set. */
open class RootDelegate(val activity: Activity, private val reactHost: ReactHost?, val launchOptions: Bundle?) {
  var nativeHost: ReactNativeHost? = null

  fun loadApp(appKey: String): HostRootView {
    val view = HostRootView(activity)
    val legacy = nativeHost
    if (legacy != null) {
      legacy.getInstanceManager().startSurface(view, appKey)
    } else {
      checkNotNull(reactHost).startSurface(view, appKey)
    }
    return view
  }
}

class LegacyRootDelegate(
    host: ReactScreenDelegate,
    activity: Activity,
    reactNativeHost: ReactNativeHost,
    launchOptions: Bundle?,
) : RootDelegate(activity, null, launchOptions) {
  init {
    nativeHost = reactNativeHost
  }
}

/** The root view a surface draws into. */
class HostRootView(context: Context) : FrameLayout(context)

/** A surface's clean-up: DispatchRunnable kind 17 empties its root view if still alive. */
class RootViewCleanup(view: HostRootView) {
  val viewRef = WeakReference(view)
}

object TraceNames {
  /** A section name within android.os.Trace's 127-character limit. */
  @JvmStatic fun format(name: String): String = name.take(127)
}
