// Stand-in for Compose's runtime and Material text and icons as compiled composables call them: the
// composer keeps remembered values, groups, and what the composables drew, in order.
package unnamed

/** Compose's Composer, as fragments name it. */
interface ComposerScope

class ComposerImpl : ComposerScope {
  /** What the composables drew: [DrawnText] and [DrawnIcon] entries. */
  @JvmField val drawn = ArrayList<Any>()
  @JvmField val groups = ArrayList<Int>()
  private val remembered = ArrayList<Any?>()

  /** Whether the group's body runs, rather than being skipped. */
  fun shouldExecute(flags: Int, parametersChanged: Boolean) = parametersChanged

  /** The remembered value of this composition, or [ComposableCache.Empty] before one is stored. */
  fun rememberedValue(): Any? = remembered.lastOrNull() ?: ComposableCache.Empty

  fun updateRememberedValue(value: Any?) {
    remembered.add(value)
  }

  /** The group keeps what it drew last time. */
  fun skipToGroupEnd() {}

  /** Starts a replaceable group. */
  fun startReplaceGroup(key: Int) {
    groups.add(key)
  }

  /** ComposerImpl.end: ends the current group ([isNode] false for a group, true for a node). */
  fun end(isNode: Boolean) {
    groups.removeAt(groups.size - 1)
  }
}

object ComposableCache {
  /** Composer.Empty: no value remembered yet. */
  @JvmField val Empty = Any()
}

/** The modifier of a composable: here the semantics blocks applied to it. */
class TextStyleHolder(@JvmField val semantics: List<Function1<*, *>>)

object ComposeDefaults {
  /** The empty modifier (Compose's Modifier companion). */
  @JvmField val Modifier = TextStyleHolder(emptyList())
}

object TextStyleFactory {
  /** Modifier.semantics: the modifier with a semantics block added. */
  @JvmStatic fun semantics(modifier: TextStyleHolder, block: Function1<*, *>) = TextStyleHolder(modifier.semantics + block)
}

/** A semantics block of a composable's modifier; [kind] names the block. */
class LambdaHelper(@JvmField val kind: Int) : (Any?) -> Unit {
  override fun invoke(receiver: Any?) {}
}

data class DrawnText(val text: String, val modifier: TextStyleHolder?)

data class DrawnIcon(val icon: ImageVector, val contentDescription: String?)

object TextComposable {
  /** Material Text; [defaults] marks the parameters left at their defaults. */
  @JvmStatic
  fun Text(
      text: String, modifier: TextStyleHolder?, color: Long, fontSize: Long, letterSpacing: Long, decoration: Any?,
      lineHeight: Long, overflow: Int, softWrap: Boolean, maxLines: Int, minLines: Int, style: Any?,
      composer: ComposerImpl, changed: Int, changed1: Int, defaults: Int,
  ) {
    composer.drawn.add(DrawnText(text, modifier))
  }
}

object IconComposable {
  /** Material Icon. */
  @JvmStatic
  fun Icon(icon: ImageVector, contentDescription: String?, modifier: Any?, tint: Long, composer: ComposerImpl, changed: Int, defaults: Int) {
    composer.drawn.add(DrawnIcon(icon, contentDescription))
  }
}
