// Stand-in for a SQLite query engine: runs a statement with one bound argument.
package unnamed

import android.database.sqlite.SQLiteDatabase

class QueryEngine(private val database: SQLiteDatabase) {
  fun execute(sql: String, argument: String) = database.execSQL(sql, arrayOf(argument))

  /** Runs the statement [source] prepared. */
  fun executeFor(source: ColumnNamesSource, argument: String) = execute(source.sql, argument)
}
