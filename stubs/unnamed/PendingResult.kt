// Stand-in for the purchases library's "still pending" sync result, carrying the stored error.
package unnamed

class PendingResult(@JvmField val error: PurchaseResult?) : PurchaseResponse()
