// Stand-in for Compose UI's layout measuring: constraints, measurables and their intrinsic sizes,
// and the scopes a measure policy runs in.
package unnamed

interface IntrinsicScope {
  val layoutDirection: DirectionMode
}

interface MeasureScope : IntrinsicScope

class MeasureScopeAdapter(scope: IntrinsicScope, override val layoutDirection: DirectionMode) : MeasureScope

/** A measured size (a Placeable's, or a layout's result). */
class MeasureResult(val width: Int, val height: Int)

interface Measurable {
  fun measure(constraints: Long): MeasureResult
}

/** A layout child's smallest and largest sizes that show its content whole. */
interface IntrinsicMeasurable {
  fun minIntrinsicWidth(height: Int): Int

  fun maxIntrinsicWidth(height: Int): Int

  fun minIntrinsicHeight(width: Int): Int

  fun maxIntrinsicHeight(width: Int): Int
}

enum class IntrinsicSize { Min, Max }

enum class IntrinsicDimension { Width, Height }

/** A child measured for one intrinsic size: its result has that size in [dimension], 0 in the other. */
class IntrinsicRequest(
    private val measurable: IntrinsicMeasurable,
    private val size: IntrinsicSize,
    private val dimension: IntrinsicDimension,
    flags: Int,
) : Measurable {
  override fun measure(constraints: Long): MeasureResult {
    val max = size == IntrinsicSize.Max
    return if (dimension == IntrinsicDimension.Width) {
      val height = ConstraintsFactory.maxHeight(constraints)
      MeasureResult(if (max) measurable.maxIntrinsicWidth(height) else measurable.minIntrinsicWidth(height), 0)
    } else {
      val width = ConstraintsFactory.maxWidth(constraints)
      MeasureResult(0, if (max) measurable.maxIntrinsicHeight(width) else measurable.minIntrinsicHeight(width))
    }
  }
}

/** Constraints packed as four 16-bit bounds: min width, max width, min height, max height. */
object ConstraintsFactory {
  const val INFINITY = 0xFFFF

  /** [defaults] bits 0 to 3 leave min width 0, max width infinite, min height 0, max height infinite. */
  @JvmStatic
  fun Constraints(minWidth: Int, maxWidth: Int, minHeight: Int, maxHeight: Int, defaults: Int): Long =
      listOf(
              if (defaults and 1 != 0) 0 else minWidth,
              if (defaults and 2 != 0) INFINITY else maxWidth,
              if (defaults and 4 != 0) 0 else minHeight,
              if (defaults and 8 != 0) INFINITY else maxHeight,
          )
          .fold(0L) { packed, bound -> packed shl 16 or bound.toLong() }

  @JvmStatic fun maxWidth(constraints: Long) = (constraints ushr 32 and 0xFFFF).toInt()

  @JvmStatic fun maxHeight(constraints: Long) = (constraints and 0xFFFF).toInt()
}

/** Box's measure policy: each child measured under the same constraints, the box as large as the largest. */
object StackMeasurePolicy : MeasurePolicyIntrinsics {
  override fun measure(scope: MeasureScope, measurables: List<*>, constraints: Long): MeasureResult {
    val placeables = measurables.map { (it as Measurable).measure(constraints) }
    return MeasureResult(placeables.maxOfOrNull { it.width } ?: 0, placeables.maxOfOrNull { it.height } ?: 0)
  }
}
