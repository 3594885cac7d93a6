package unnamed

import expo.modules.core.interfaces.Package

/** The program's packages, where the host finds their modules and lifecycle listeners. */
object ProviderRegistry {
  @JvmField val packages: MutableList<Package> = ArrayList()

  @JvmStatic
  fun providers(): List<Package> = packages
}
