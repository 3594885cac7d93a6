// Stand-in for a layout's offset calculation and Compose's layout direction.
package unnamed

fun interface OffsetCalculator {
  fun calculate(f: Float, f2: Float, f3: Float): Float
}

enum class DirectionMode { Ltr, Rtl }
