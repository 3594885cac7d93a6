// Stand-in for Compose's state pair and colour/control tokens.
package unnamed

import kotlinx.coroutines.flow.MutableStateFlow

class StateHolder {
  @JvmField val state = MutableStateFlow<Any?>(null)
}

class NodeState

data class StatePair(val previous: NodeState?, val current: NodeState?)

class ColorRole

class ColorScheme

object Themes {
  @JvmField val defaultScheme = ColorScheme()
}

/** A colour token as the scheme resolves it. */
class DynamicColor(@JvmField val token: Any?, @JvmField val scheme: ColorScheme, style: Any?, mask: Int)

/** Compose's interaction source. */
class Controls

object ControlFactory {
  @JvmStatic fun create() = Controls()
}

data class ControlSet(val stroke: DynamicColor, val surface: DynamicColor, val first: ColorRole, val second: ColorRole, val states: Controls, val surfaceStates: Controls)
