// Stand-in for a library's merged callback lambdas (Function1), one kind each.
package unnamed

class TaggedCallback(@JvmField val kind: Int, @JvmField val captured: Any?) : (Any?) -> Any? {
  @Suppress("UNCHECKED_CAST")
  override fun invoke(value: Any?): Any? =
      when (kind) {
        // A finished Block Store call: the ResultCallback hears of success (null).
        20 -> (captured as ResultCallback).invoke(null)
        else -> (captured as (Any?) -> Any?).invoke(value)
      }
}
