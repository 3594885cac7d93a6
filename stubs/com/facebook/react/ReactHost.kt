// Stand-in for React Native's React host, which runs the JS bundle in the real app.
package com.facebook.react

import android.content.Context
import android.view.View
import com.facebook.react.bridge.ReactMarker
import com.facebook.react.bridge.ReactMarkerConstants

class ReactHost(val context: Context) {
  /** Runs the JS component [moduleName] in [rootView]; its content appears once the view is shown. */
  fun startSurface(rootView: View, moduleName: String) {
    markContentOnAttach(rootView, moduleName)
  }
}

/** Fires CONTENT_APPEARED, tagged with the component's name, when [rootView] is first attached. */
internal fun markContentOnAttach(rootView: View, moduleName: String) {
  rootView.addOnAttachStateChangeListener(
      object : View.OnAttachStateChangeListener {
        override fun onViewAttachedToWindow(v: View) {
          v.removeOnAttachStateChangeListener(this)
          ReactMarker.logMarker(ReactMarkerConstants.CONTENT_APPEARED, moduleName, 0)
        }

        override fun onViewDetachedFromWindow(v: View) {}
      })
}
