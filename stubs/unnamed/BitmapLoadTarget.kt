// Stand-in for an image view's bitmap load target: reports a load that gave no bitmap.
package unnamed

import android.util.Log

class BitmapLoadTarget(@JvmField val url: String) {
  companion object {
    @JvmStatic
    fun onMissingBitmap(target: BitmapLoadTarget) {
      Log.w("BitmapLoadTarget", "No bitmap loaded from ${target.url}")
    }
  }
}
