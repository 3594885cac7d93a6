// Stand-in for merged library statics: billing error mapping, download-index keys and ranges.
package unnamed

object ResultThrower {
  /** The error for a Play Billing response code. */
  @JvmStatic
  fun errorFor(billingCode: Int, message: String) =
    PurchaseResult(if (billingCode == -2) ErrorCode.UnsupportedError else ErrorCode.StoreProblemError, message)

  @JvmStatic fun keysOf(index: DownloadIndex): Iterable<String> = synchronized(index) { index.items.keys.toList() }

  /** `start until end`. */
  @JvmStatic fun rangeOf(start: Int, end: Int) = start until end
}
