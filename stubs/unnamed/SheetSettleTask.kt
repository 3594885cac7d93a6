// Stand-in for Material's side-sheet settling tracker: posts DispatchRunnable kind 25 each frame
// until the sheet reaches its target state.
package unnamed

import android.os.Handler
import android.os.Looper
import com.google.android.material.sidesheet.SideSheetBehavior

class SheetSettleTask(val behavior: SideSheetBehavior<*>) {
  var posted = false
  var targetState = 0

  /** Settles toward [state] on the next frame, unless a step is already posted. */
  fun settle(state: Int) {
    targetState = state
    if (!posted) {
      posted = true
      Handler(Looper.getMainLooper()).post(DispatchRunnable(25, this))
    }
  }
}
