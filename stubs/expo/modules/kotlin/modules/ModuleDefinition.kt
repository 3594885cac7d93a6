// Stand-in for Expo's module definition DSL: records the name, events, functions and destroy hook a module declares.
package expo.modules.kotlin.modules

import expo.modules.kotlin.Promise

/**
 * Running the block in init fills the name, events and function tables; typed overloads read each
 * argument by position through jsArg, which turns Double into Int for Int parameters and casts
 * others unchecked.
 */
class ModuleDefinition(block: ModuleDefinition.() -> Unit) {
  var name = ""
  val events = ArrayList<String>()
  val asyncFunctions = HashMap<String, (List<Any?>, Promise) -> Unit>()
  val functions = HashMap<String, (List<Any?>) -> Any?>()
  var onDestroy: () -> Unit = {}

  init {
    block()
  }

  fun Name(name: String) {
    this.name = name
  }

  fun Events(vararg names: String) {
    events.addAll(names)
  }

  fun AsyncFunction(name: String, body: (Promise) -> Unit) {
    asyncFunctions[name] = { _, promise -> body(promise) }
  }

  inline fun <reified P0> AsyncFunction(name: String, noinline body: (P0, Promise) -> Unit) {
    asyncFunctions[name] = { args, promise -> body(jsArg(args, 0), promise) }
  }

  inline fun <reified P0, reified P1> AsyncFunction(name: String, noinline body: (P0, P1, Promise) -> Unit) {
    asyncFunctions[name] = { args, promise -> body(jsArg(args, 0), jsArg(args, 1), promise) }
  }

  fun Function(name: String, body: () -> Any?) {
    functions[name] = { body() }
  }

  inline fun <reified P0, R> Function(name: String, noinline body: (P0) -> R) {
    functions[name] = { args -> body(jsArg(args, 0)) }
  }

  inline fun <reified P0, reified P1, R> Function(name: String, noinline body: (P0, P1) -> R) {
    functions[name] = { args -> body(jsArg(args, 0), jsArg(args, 1)) }
  }

  inline fun <reified P0, reified P1, reified P2, reified P3, R> Function(name: String, noinline body: (P0, P1, P2, P3) -> R) {
    functions[name] = { args -> body(jsArg(args, 0), jsArg(args, 1), jsArg(args, 2), jsArg(args, 3)) }
  }

  fun OnDestroy(body: () -> Unit) {
    onDestroy = body
  }
}

/** A JS argument as the declared parameter type: JS numbers come as Double. */
inline fun <reified T> jsArg(args: List<Any?>, index: Int): T {
  val value = args[index]
  return (if (value is Double && T::class == Int::class) value.toInt() else value) as T
}
