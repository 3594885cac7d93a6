// Stand-in for Compose Material3's balanced-padding layout node: the state its element sets and animates.
package unnamed

import androidx.compose.animation.core.Animatable
import androidx.compose.animation.core.AnimationSpec
import androidx.compose.ui.`Modifier$Node`

class MinimumInteractiveBalancedPaddingNode : `Modifier$Node`() {
  var hasVisibleLeadingContent = false
  var hasVisibleTrailingContent = false
  lateinit var animationSpec: AnimationSpec<Float>
  lateinit var alpha: Animatable<Float>
}
