// Stand-in for Material's side-sheet behaviour (short members as called: `i` the drag helper,
// `h` the state, `x` sets the state) and the drag helper's settling (`g`).
package com.google.android.material.sidesheet

import android.view.View

class SideSheetBehavior<V : View> {
  @JvmField var i: SettlingHelper? = null
  /** 2 settling, 3 expanded, 5 hidden. */
  @JvmField var h: Int = 5

  fun x(state: Int) {
    h = state
  }
}

/** Moves a sheet's offset toward its target by [step] pixels a frame. */
class SettlingHelper(var offset: Int, private val target: Int, private val step: Int) {
  /** One frame: true while the sheet still moves. */
  fun g(): Boolean {
    offset = if (offset < target) minOf(offset + step, target) else maxOf(offset - step, target)
    return offset != target
  }
}
