// Stand-in for Expo's Promise (the JS side's promise a module settles).
package expo.modules.kotlin

interface Promise {
  fun resolve(value: Any?)

  fun reject(code: String, message: String?, cause: Throwable?)
}
