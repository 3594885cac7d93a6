// Stand-in for React Native's SoLoader (native library loader); no native code is loaded here.
package com.facebook.soloader

import android.content.Context
import java.io.IOException

object SoLoader {
  @JvmStatic var mapping: Any? = null
    private set

  /** Prepares the folder native libraries unpack into; fails as the real loader does when it can't. */
  @JvmStatic
  @Throws(IOException::class)
  fun init(context: Context, mapping: Any) {
    val dir = context.getDir("lib-main", Context.MODE_PRIVATE)
    if (!dir.isDirectory) throw IOException("Cannot unpack native libraries into $dir")
    this.mapping = mapping
  }
}
