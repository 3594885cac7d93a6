// Stand-in for Nitro's HybridObject: a Kotlin object that JS reaches through its native (C++) part.
package com.jalderix.nitro.core

import com.facebook.jni.HybridData

abstract class HybridObject {
  abstract class CxxPart(javaPart: HybridObject) {
    abstract fun initHybrid(): HybridData
  }

  abstract fun createCxxPart(): CxxPart
}
