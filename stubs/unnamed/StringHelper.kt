// Stand-in for the Kotlin runtime's string-builder helper that compiled data classes call.
package unnamed

object StringHelper {
  @JvmStatic fun appendAndBuild(builder: StringBuilder, value: String?, end: Char) = builder.append(value).append(end).toString()
}
