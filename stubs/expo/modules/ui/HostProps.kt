// Stand-in for Expo UI's host view, range-slider value, shape and switch props.
package expo.modules.ui

import expo.modules.ui.state.WorkletCallback
import unnamed.HostContext
import unnamed.HostProperties

class RNHostView {
  @JvmField var props: HostProperties? = null

  companion object {
    /** Takes the new props. */
    @JvmStatic
    fun updateProps(context: HostContext, view: RNHostView, props: HostProperties): Any {
      view.props = props
      return Unit
    }
  }
}

data class RangeSliderRange(val start: Float, val end: Float)

class ShapeProps(val color: String?)

class SyncSwitchProps(val onCheckedChangeSync: WorkletCallback?)
