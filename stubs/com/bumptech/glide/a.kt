// Stand-in for Glide (its entry point, obfuscated as `a`): an image loader for a Context.
package com.bumptech.glide

import android.content.Context
import unnamed.ImageRequest

class a private constructor() {
  companion object {
    @JvmStatic fun c(context: Context) = RequestManager(context)
  }

  class RequestManager(private val context: Context) {
    /** A request that loads as [type] (Drawable). */
    fun c(type: Class<*>) = ImageRequest(context)
  }
}
