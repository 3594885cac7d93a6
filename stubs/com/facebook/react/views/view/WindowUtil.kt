// Stand-in for React Native's edge-to-edge window helpers.
package com.facebook.react.views.view

import android.app.Activity
import android.os.Build

var isEdgeToEdgeFeatureFlagOn: Boolean = false
  private set

fun setEdgeToEdgeFeatureFlagOn() {
  isEdgeToEdgeFeatureFlagOn = true
}

/** With the flag on, the activity's window draws behind the system bars. */
fun Activity.updateEdgeToEdgeFeatureFlag() {
  if (isEdgeToEdgeFeatureFlagOn && Build.VERSION.SDK_INT >= 30) {
    window.setDecorFitsSystemWindows(false)
  }
}
