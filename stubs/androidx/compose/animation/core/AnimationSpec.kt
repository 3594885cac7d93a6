// Stand-in for Compose's AnimationSpec: how a value animates to its target.
package androidx.compose.animation.core

interface AnimationSpec<T>
