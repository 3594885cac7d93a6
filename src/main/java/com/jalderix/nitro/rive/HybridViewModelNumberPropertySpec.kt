/*
 * Declares the abstract Kotlin contract for a number-valued view-model property that native code
 * can drive. Subclasses supply synchronous and promise-based reads and writes, change listeners
 * and a set method. The nested CxxPart, built by createCxxPart, extends the base property's
 * CxxPart and links this object to its native half through initHybrid. Native listener
 * registration goes through addListener_cxx, which forwards to addListener and hands back a
 * callable unsubscribe.
 */
package com.jalderix.nitro.rive

import androidx.annotation.Keep
import com.facebook.jni.HybridData
import com.facebook.proguard.annotations.DoNotStrip
import com.jalderix.nitro.core.Promise
import dalvik.annotation.optimization.FastNative

/**
 * A Kotlin class representing the ViewModelNumberProperty HybridObject.
 * Implement this abstract class to create Kotlin-based instances of ViewModelNumberProperty.
 */
@DoNotStrip
@Keep
@Suppress(
    "RedundantSuppression",
    "RedundantUnitReturnType",
    "UnusedImport",
    "RedundantSemicolon",
    "RedundantVisibilityModifier",
    "unused"
)
abstract class HybridViewModelNumberPropertySpec: HybridViewModelPropertySpec()  {
  @Keep
  open class CxxPart (javaPart: HybridViewModelNumberPropertySpec) : HybridViewModelPropertySpec.CxxPart(javaPart) {
    @FastNative
    override external fun initHybrid(): HybridData;
  }

  // Methods
  @Keep
  abstract fun getValue(): Double

  @Keep
  abstract fun setValue(value: Double): Unit

  @Keep
  abstract fun setValueAsync(value: Double): Promise<Unit>

  @Keep
  abstract fun getValueAsync(): Promise<Double>

  @Keep
  abstract fun addListener(onChanged: (value: Double) -> Unit): () -> Unit

  @Keep
  abstract fun removeListeners(): Unit

  @DoNotStrip
  @Keep
  abstract fun set(value: Double): Unit

  // Native entry point: wraps the returned unsubscribe function for C++
  @DoNotStrip
  @Keep
  private fun addListener_cxx(onChanged: Func_void_double): Func_void {
    // The native Func_void_double is passed straight in as the Kotlin callback.
    val result = addListener(onChanged = onChanged)
    // The returned unsubscribe lambda is wrapped so native code receives it as a Func_void.
    return Func_void_java(result)
  }

  // Other
  override fun toString(): String {
    return "[HybridObject ViewModelNumberProperty]"
  }

  override fun createCxxPart(): CxxPart {
    return CxxPart(this)
  }

  companion object {
    protected const val TAG = "HybridViewModelNumberPropertySpec"
  }
}
