// Stand-in for the text toolbar's floating action-mode parts.
package unnamed

import android.view.ActionMode
import android.view.View

class ActionModeHost(@JvmField val anchorView: View) {
  @JvmField var actionMode: ActionMode? = null
}

/** Supplies the toolbar's menu, its clicks and its content rect. */
interface ActionModeDelegate : ActionMode.Callback

class ActionModeCallbackWrapper(delegate: ActionModeDelegate) : ActionMode.Callback by delegate

/** One toolbar request; closed when no toolbar appears. */
class ActionModeSession {
  @JvmField var closed = false

  fun close() {
    closed = true
  }
}
