// Stand-in for React Native's bridgeless instance and its TurboModule manager.
package com.facebook.react.runtime

class ReactInstance(@JvmField val turboModuleManager: TurboModuleManager)

/** Makes each module from its provider on first lookup and keeps it. */
class TurboModuleManager(
    private val providers: Map<String, () -> Any>,
    private val eagerInitModuleNames: List<String>,
) {
  private val modules = HashMap<String, Any>()

  fun getEagerInitModuleNames(): Iterable<String> = eagerInitModuleNames

  fun getModule(name: String): Any? =
      synchronized(modules) { modules[name] ?: providers[name]?.invoke()?.also { modules[name] = it } }
}
