// Stand-in for Reanimated's pseudo-selector manager: which view's state a view's selector follows.
package com.swmansion.reanimated.pseudoSelectors

import android.view.View

class PseudoSelectorManager {
  @JvmField val sources = HashMap<View, View>()

  companion object {
    @JvmStatic
    fun setSource(manager: PseudoSelectorManager, view: View, source: View) {
      manager.sources[view] = source
    }
  }
}
