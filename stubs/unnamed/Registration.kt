// Stand-in for a library's named registrations and their entries.
package unnamed

class Descriptor(private val name: String) {
  fun name() = name
}

class Registration(private val descriptor: Descriptor, @JvmField val entries: List<Any?>) {
  fun descriptor() = descriptor
}
