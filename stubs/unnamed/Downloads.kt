// Stand-in for a library's download index and the manager that removes downloads.
package unnamed

class DownloadItem(@JvmField val id: String)

/** Downloads by id. */
class DownloadIndex {
  @JvmField val items = LinkedHashMap<String, DownloadItem>()

  fun get(id: String) = synchronized(this) { items[id] }
}

class DownloadIndexHolder(@JvmField val index: DownloadIndex)

class DownloadsManager(private val index: DownloadIndex) {
  fun remove(item: DownloadItem) {
    synchronized(index) { index.items.remove(item.id) }
  }
}

fun interface RefreshListener {
  fun refresh()
}

class DownloadNotifier(@JvmField val listener: Any?)

class DownloadCoordinator(@JvmField val downloadsManager: DownloadsManager, @JvmField val notifier: DownloadNotifier)
