// Stand-in for expo-secure-store's options record: the service whose store holds the items.
package expo.modules.securestore

class SecureStoreOptions(@JvmField var keychainService: String? = null)
