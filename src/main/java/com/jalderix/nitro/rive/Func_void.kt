package com.jalderix.nitro.rive

import androidx.annotation.Keep
import com.facebook.proguard.annotations.DoNotStrip

/** A `() -> Unit` callback that native code holds and calls. */
@DoNotStrip
@Keep
fun interface Func_void : () -> Unit

/** Wraps a Kotlin function as a [Func_void]. */
@DoNotStrip
@Keep
class Func_void_java(private val function: () -> Unit) : Func_void {
  override fun invoke() = function()
}
