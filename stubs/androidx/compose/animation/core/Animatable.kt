// Stand-in for Compose's Animatable: with no frame clock here, an animation reaches its target at once.
package androidx.compose.animation.core

class Animatable<T>(initialValue: T) {
  var value: T = initialValue
    private set

  suspend fun animateTo(targetValue: T, animationSpec: AnimationSpec<T>) {
    value = targetValue
  }
}
