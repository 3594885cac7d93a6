// Stand-in for Expo modules' type descriptors.
package io.github.expo.modules.v2.types

open class TypeDescriptor {
  class Parametrized(@JvmField val raw: Class<*>, @JvmField val arguments: List<Class<*>>) : TypeDescriptor()
}
