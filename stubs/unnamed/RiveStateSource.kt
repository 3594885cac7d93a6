// Stand-in for the Rive view's state source: the state value that collectors read and write, and
// whether the view is active, its display mode and its playback.
package unnamed

import kotlinx.coroutines.flow.MutableStateFlow

class RiveStateSource {
  @JvmField val state = MutableStateFlow<Any?>(null)
  var isActive = true
  var mode: DisplayMode? = null
  @JvmField val playback = Playback()
}
