// Stand-in for Glide (its entry point): an image loader for a Context.
package com.bumptech.glide

import android.content.Context
import unnamed.ImageRequest

class Glide private constructor() {
  companion object {
    @JvmStatic fun with(context: Context) = RequestManager(context)
  }

  class RequestManager(private val context: Context) {
    /** A request that loads as [type] (Drawable). */
    fun `as`(type: Class<*>) = ImageRequest(context)
  }
}
