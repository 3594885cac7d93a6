// Stand-ins for a Fabric view's coalesced state update (DispatchRunnable kind 23) and for the
// typed event queue kept in shared preferences (kind 24).
package unnamed

import android.content.Context
import android.content.SharedPreferences
import android.widget.FrameLayout
import java.lang.ref.WeakReference
import java.util.ArrayDeque

/** A view whose native state the renderer hands over as [stateWrapper]. */
class StatefulView(context: Context) : FrameLayout(context) {
  var stateWrapper: Any? = null
}

/** One pending update of [view]'s state; [callback] gets the state wrapper when it runs. */
class PendingStateUpdate(view: StatefulView, var callback: ((Any) -> Unit)?) {
  val viewRef = WeakReference(view)
  var scheduled = true
}

/** Events waiting to be sent, saved under [key] as one string, each followed by [separator]. */
class TypedEventStore(val prefs: SharedPreferences, val key: String, val separator: String) {
  val queue = ArrayDeque<String>()
}
