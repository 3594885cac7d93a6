/*
 * Declares the abstract base HybridObject for view-model properties, which typed specs such as the
 * number property extend. It adds no property methods of its own, only a nested CxxPart whose
 * native initHybrid creates the backing HybridData, a createCxxPart factory, a fixed toString
 * label and a TAG constant.
 */
package com.jalderix.nitro.rive

import androidx.annotation.Keep
import com.facebook.jni.HybridData
import com.facebook.proguard.annotations.DoNotStrip
import com.jalderix.nitro.core.HybridObject
import dalvik.annotation.optimization.FastNative

/**
 * A Kotlin class representing the ViewModelProperty HybridObject.
 * Implement this abstract class to create Kotlin-based instances of ViewModelProperty.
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
abstract class HybridViewModelPropertySpec: HybridObject()  {
  @Keep
  open class CxxPart (javaPart: HybridViewModelPropertySpec) : HybridObject.CxxPart(javaPart) {
    @FastNative
    override external fun initHybrid(): HybridData;
  }

  // Other
  override fun toString(): String {
    return "[HybridObject ViewModelProperty]"
  }

  /**
   * Subclasses override this to return their own CxxPart subtype, as the number property spec
   * does.
   */
  override fun createCxxPart(): CxxPart {
    return CxxPart(this)
  }

  companion object {
    protected const val TAG = "HybridViewModelPropertySpec"
  }
}
