// Stand-in for the purchases library's message formatting: the first count arguments into the format, after the prefix.
package unnamed

object LogFormatter {
  @JvmStatic
  fun format(args: Array<Any?>, count: Int, format: String, prefix: StringBuilder): String = prefix.append(String.format(format, *args.copyOf(count))).toString()
}
