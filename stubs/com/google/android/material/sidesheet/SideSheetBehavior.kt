// Stand-in for Material's side-sheet behaviour (the members as called: `viewDragHelper`, `state`,
// `setStateInternal`) and the drag helper's settling (`continueSettling`).
package com.google.android.material.sidesheet

import android.view.View

class SideSheetBehavior<V : View> {
  @JvmField var viewDragHelper: SettlingHelper? = null
  /** 2 settling, 3 expanded, 5 hidden. */
  @JvmField var state: Int = 5

  fun setStateInternal(state: Int) {
    this.state = state
  }
}

/** Moves a sheet's offset toward its target by [step] pixels a frame. */
class SettlingHelper(var offset: Int, private val target: Int, private val step: Int) {
  /** One frame: true while the sheet still moves. */
  fun continueSettling(): Boolean {
    offset = if (offset < target) minOf(offset + step, target) else maxOf(offset - step, target)
    return offset != target
  }
}
