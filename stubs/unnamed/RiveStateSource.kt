// Stand-in for the Rive view's state source: the state value that collectors read and write.
package unnamed

import kotlinx.coroutines.flow.MutableStateFlow

class RiveStateSource {
  @JvmField val state = MutableStateFlow<Any?>(null)
}
