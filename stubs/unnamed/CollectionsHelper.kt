// Stand-in for the Kotlin runtime's sequence iterator as compiled fragments call it.
package unnamed

interface StreamIterator : Iterator<Any?>

object CollectionsHelper {
  @JvmStatic fun iterator(items: Iterable<*>): StreamIterator = object : StreamIterator, Iterator<Any?> by items.iterator() {}
}
