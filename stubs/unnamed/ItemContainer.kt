// Stand-in for the library's indexed item list that a deferred lookup reads.
package unnamed

class ItemContainer(val items: List<ItemEntry>)

class ItemEntry
