// Stand-in for expo-sqlite's prepared statement as far as its column names go.
package unnamed

import android.database.sqlite.SQLiteDatabase
import kotlin.coroutines.Continuation

class ColumnNamesSource(private val database: SQLiteDatabase, @JvmField val sql: String) {
  /** The names of the columns the statement returns; no waiting, so [cont] is not resumed later. */
  fun getColumnNamesAsync(cont: Continuation<Any?>): Any? = database.rawQuery(sql, null).use { it.columnNames.toList() }
}
