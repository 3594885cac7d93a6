// Stand-in for Expo's async module function: runs its body with the JS arguments and resolves the promise.
package unnamed

import expo.modules.kotlin.exception.CodedException
import expo.modules.kotlin.jni.PromiseImpl

class ModuleFunction(@JvmField val name: String, private val body: (Array<Any?>) -> Any?) {
  fun call(args: Array<Any?>, promise: PromiseImpl, context: CallContext?) {
    promise.resolve(body(args))
  }
}

/** The module's runtime, handed to each call. */
class CallContext

class FunctionCallException(methodName: String, moduleName: String?, cause: CodedException) :
  CodedException("Call to function '$moduleName.$methodName' has been rejected.", cause)
