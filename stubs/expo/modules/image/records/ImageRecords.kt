// Stand-ins for expo-image's records: the decode format and the loadAsync options.
package expo.modules.image.records

import android.graphics.Bitmap

enum class DecodeFormat(val config: Bitmap.Config) {
  ARGB_8888(Bitmap.Config.ARGB_8888),
  RGB_565(Bitmap.Config.RGB_565),
}

class ImageLoadOptions(val maxWidth: Int = 0, val maxHeight: Int = 0, val tintColor: Int? = null)
