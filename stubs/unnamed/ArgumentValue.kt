// Stand-in for kotlin-reflect's Java annotation arguments: each holds its value and its name.
package unnamed

import kotlin.reflect.KClass

/** An argument's name. */
class ArgumentName(@JvmField val identifier: String)

abstract class ArgumentValue(@JvmField val name: ArgumentName?)

object ReflectClassHelpers {
  @JvmField
  val primitiveTypes: List<KClass<*>> =
      listOf(Boolean::class, Byte::class, Char::class, Double::class, Float::class, Int::class, Long::class, Short::class)
}

class EnumValue(name: ArgumentName?, @JvmField val value: Enum<*>) : ArgumentValue(name)

class AnnotationValue(name: ArgumentName?, @JvmField val annotation: Annotation) : ArgumentValue(name)

class ClassLiteralValue(name: ArgumentName?, @JvmField val klass: Class<*>) : ArgumentValue(name)

class PlainValue(name: ArgumentName?, @JvmField val value: Any) : ArgumentValue(name)
