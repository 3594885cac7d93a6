// Stand-in for Expo's Module: a native module that the host binds to an AppContext and drives through its definition.
package expo.modules.kotlin.modules

import expo.modules.kotlin.AppContext

abstract class Module {
  lateinit var appContext: AppContext

  abstract fun definition(): ModuleDefinition

  fun sendEvent(name: String, body: Map<String, Any?>?) = appContext.emit(name, body)
}
