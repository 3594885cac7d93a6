// Stand-in for a completion callback.
package unnamed

fun interface CompletionCallback {
  fun invoke()
}
