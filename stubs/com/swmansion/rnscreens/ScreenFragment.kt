// Stand-in for react-native-screens' screen fragment (short members as called: W dispatches a
// screen event, X the transition progress, Z gives the screen) and its screen view with its
// activity state.
package com.swmansion.rnscreens

import android.content.Context
import android.widget.FrameLayout
import unnamed.ScreenActivityState
import unnamed.ScreenEventType
import unnamed.ScreenState

open class ScreenFragment(private val screen: Screen) : ScreenState {
  /** Hears each screen event with the fragment it concerns, and each transition progress. */
  var onEvent: ((ScreenEventType, ScreenFragment) -> Unit)? = null
  var onTransitionProgress: ((Boolean, Float) -> Unit)? = null

  fun W(type: ScreenEventType, fragment: ScreenFragment) {
    onEvent?.invoke(type, fragment)
  }

  fun X(closing: Boolean, progress: Float) {
    onTransitionProgress?.invoke(closing, progress)
  }

  /** The screen (getScreen). */
  fun Z() = screen
}

class Screen(context: Context, var activityState: ScreenActivityState? = null) : FrameLayout(context)
