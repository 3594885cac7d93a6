// Stand-in for expo-secure-store's module: the keystore is a device, so the items live in the
// app's SharedPreferences, one file per keychain service.
package unnamed

import android.content.Context
import expo.modules.kotlin.exception.CodedException
import expo.modules.securestore.SecureStoreOptions

class SecureStoreHandler(private val context: Context) {
  private fun store(options: SecureStoreOptions) =
      context.getSharedPreferences(options.keychainService ?: "SecureStore", Context.MODE_PRIVATE)

  fun setItem(key: String, value: String, options: SecureStoreOptions, keyIsInvalidated: Boolean) {
    store(options).edit().putString(key, value).apply()
  }

  fun getItem(key: String, options: SecureStoreOptions): String? = store(options).getString(key, null)
}

/** A refused key; [code] 24 is a null key. */
class InvalidKeyException(@JvmField val code: Int) : CodedException("Invalid SecureStore key (code $code)")
