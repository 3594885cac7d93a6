// Stand-in for merged lambdas: kinds 7 and 17 are the pager state saver's save and restore.
package unnamed

/** Kind 7: (scope, state) -> [page, offset fraction, page count]. */
class ColorStopDelegate(@JvmField val kind: Int) : (Any?, Any?) -> Any? {
  override fun invoke(scope: Any?, state: Any?): Any? =
      (state as TickSource).let { listOf(it.page, it.offsetFraction, it.resolveInt()) }
}

/** Kind 17: [page, offset fraction, page count] -> the pager state. */
class ColorPropertyBinder(@JvmField val kind: Int) : (Any?) -> Any? {
  override fun invoke(saved: Any?): Any? =
      (saved as List<*>).let { LazyIntValue(it[0] as Int, it[1] as Float) { it[2] } }
}
