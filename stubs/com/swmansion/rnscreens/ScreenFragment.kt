// Stand-in for react-native-screens' screen fragment and screen: a screen and its activity state.
package com.swmansion.rnscreens

import unnamed.ScreenActivityState
import unnamed.ScreenState

open class ScreenFragment(private val screen: Screen) : ScreenState {
  /** The screen (getScreen). */
  fun Z() = screen
}

class Screen(var activityState: ScreenActivityState?)
