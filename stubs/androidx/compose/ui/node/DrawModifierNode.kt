// Stand-in for Compose UI's DrawModifierNode: a node that draws, in the host's content draw scope.
package androidx.compose.ui.node

import unnamed.ContentScope

interface DrawModifierNode {
  fun draw(scope: ContentScope)
}
