// Stand-in for React Native's JS callback.
package com.facebook.react.bridge

fun interface Callback {
  fun invoke(vararg args: Any?)
}
