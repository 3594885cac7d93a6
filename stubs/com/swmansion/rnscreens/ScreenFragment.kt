// Stand-in for react-native-screens' screen fragment (the members as called: dispatchLifecycleEvent,
// dispatchTransitionProgressEvent and the screen) and its screen view with its activity state.
package com.swmansion.rnscreens

import android.content.Context
import android.widget.FrameLayout
import unnamed.ScreenActivityState
import unnamed.ScreenEventType
import unnamed.ScreenState

open class ScreenFragment(val screen: Screen) : ScreenState {
  /** Hears each screen event with the fragment it concerns, and each transition progress. */
  var onEvent: ((ScreenEventType, ScreenFragment) -> Unit)? = null
  var onTransitionProgress: ((Boolean, Float) -> Unit)? = null

  fun dispatchLifecycleEvent(type: ScreenEventType, fragment: ScreenFragment) {
    onEvent?.invoke(type, fragment)
  }

  fun dispatchTransitionProgressEvent(closing: Boolean, progress: Float) {
    onTransitionProgress?.invoke(closing, progress)
  }
}

class Screen(context: Context, var activityState: ScreenActivityState? = null) : FrameLayout(context)
