// Stand-in for a task completion source: completes once with a result.
package unnamed

open class PurchaseListener {
  @JvmField var completed = false
  @JvmField var result: Any? = null

  fun onResult(value: Any?) {
    result = value
    completed = true
  }
}
