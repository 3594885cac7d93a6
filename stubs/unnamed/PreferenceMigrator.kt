// Stand-in for the state of a SharedPreferences-to-DataStore migration (androidx.datastore), and
// the helpers its clean-up calls.
package unnamed

import android.content.Context
import android.content.SharedPreferences
import java.io.IOException

class PreferenceMigrator(
    val preferences: Lazy<SharedPreferences>,
    val keysToMigrate: MutableSet<String>?,
    val context: Context?,
    val prefsName: String,
)

object StorageErrors {
  fun raise(message: String): Nothing = throw IOException(message)
}

object PreferenceClearer {
  fun clear(context: Context, name: String) {
    context.deleteSharedPreferences(name)
  }
}
