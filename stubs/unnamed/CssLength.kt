// Stand-in for AndroidSVG's length: a value and its unit's code (1 px ... 7 pt, 8 pc, 9 percent).
package unnamed

class CssLength(@JvmField val value: Float, @JvmField val unit: Int)
