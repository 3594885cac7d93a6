// Stand-in for Expo's coded exceptions: errors a module function rejects its promise with.
package expo.modules.kotlin.exception

open class CodedException(message: String?, cause: Throwable? = null) : Exception(message, cause)

class UnexpectedException(cause: Throwable) : CodedException(cause.toString(), cause)
