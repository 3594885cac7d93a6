package com.jalderix.nitro.rive

import androidx.annotation.Keep
import com.facebook.proguard.annotations.DoNotStrip

/** A `(Double) -> Unit` callback handed in from JS. */
@DoNotStrip
@Keep
fun interface Func_void_double : (Double) -> Unit
