// Stand-in for expo-modules-core's NativeArrayBuffer: a JS ArrayBuffer over native memory.
package expo.modules.kotlin.jni

import java.nio.ByteBuffer

class NativeArrayBuffer(val buffer: ByteBuffer)
