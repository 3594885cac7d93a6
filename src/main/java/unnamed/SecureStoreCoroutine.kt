/*
 * Provides two suspend helpers that forward to SecureStoreHandler. The write rejects a null key
 * with InvalidKeyException and otherwise passes false as the last argument. The read forwards
 * directly.
 */
package unnamed

import expo.modules.securestore.SecureStoreOptions

internal suspend fun SecureStoreCoroutine(
  module: SecureStoreHandler,
  value: String,
  key: String?,
  options: SecureStoreOptions,
) {
  val resolvedKey = key
    ?: throw InvalidKeyException(24)
  module.setItem(
    resolvedKey,
    value,
    options,
    false
  )
}

internal suspend fun SecureStoreReadCoroutine(
  module: SecureStoreHandler,
  key: String,
  options: SecureStoreOptions,
): Any? {
  return module.getItem(key, options)
}
