// Stand-in for the libraries' lazy holders: a value, whether it is in use, and its current value.
package unnamed

class Holder(@JvmField var value: Any?) {
  @JvmField var active = false

  fun isActive() = active

  fun current() = value
}
