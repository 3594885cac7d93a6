// Stand-in for expo-sqlite's module and its open options.
package expo.modules.sqlite

import io.github.expo.modules.v2.types.TypeDescriptor

class SQLiteModule {
  companion object {
    /** The type of the module's open databases. */
    @JvmField val cachedDatabasesType = TypeDescriptor.Parametrized(List::class.java, listOf(unnamed.NamedObject::class.java))
  }
}

/** Open options; [useNewConnection] asks for a new connection. */
data class OpenDatabaseOptions(@JvmField val useNewConnection: Boolean)
