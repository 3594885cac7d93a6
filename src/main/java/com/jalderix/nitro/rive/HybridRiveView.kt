package com.jalderix.nitro.rive

import android.content.Context
import android.view.View

/** The view that shows a Rive file; its Android view is made on the main thread at setup. */
class HybridRiveView(private val context: Context) {
  var view: View? = null
    private set

  fun setup(): View = view ?: View(context).also { view = it }
}
