package unnamed

import ai.pelravel.otterbay.callaudio.CallAudioModule
import expo.modules.core.interfaces.Package
import expo.modules.kotlin.modules.Module

/** The program's packages, where the host finds their modules and lifecycle listeners. */
object ProviderRegistry {
  @JvmField val packages: MutableList<Package> = ArrayList()

  @JvmStatic
  fun providers(): List<Package> = packages

  /** The program's Expo modules, which the host makes and binds. */
  @JvmField val modules: List<Class<out Module>> = listOf(CallAudioModule::class.java)
}
