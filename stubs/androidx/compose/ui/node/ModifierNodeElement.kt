// Stand-in for Compose UI's ModifierNodeElement: makes a modifier's node and updates it.
package androidx.compose.ui.node

abstract class ModifierNodeElement<N> {
  abstract fun create(): N

  abstract fun update(node: N)
}
