// Stand-in for expo-modules-core's lazily computed Kotlin type (over kotlin.reflect.KType) and its arguments.
package unnamed

import kotlin.reflect.KType

class LazyTypeHolder(@JvmField val typeProvider: () -> TypeRef) {
  @JvmField var cachedType: TypeRef? = null
}

class TypeRef(val kType: KType) {
  fun getArguments() = kType.arguments.map { TypeArgument(it.type?.let(::TypeRef)) }
}

/** A type argument; a star projection has no type. */
class TypeArgument(@JvmField val type: TypeRef?)
