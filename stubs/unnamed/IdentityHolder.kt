// Stand-in for the Kotlin runtime's Ref.ObjectRef: a mutable box that a lambda shares with its
// creator.
package unnamed

class IdentityHolder @JvmOverloads constructor(@JvmField val kind: Int = 0) {
  @JvmField var value: Any? = null
}
