// Stand-in for the purchases library's pending-purchase sync results.
package unnamed

abstract class PurchaseResponse

class SuccessResult(@JvmField val value: Any?) : PurchaseResponse()

class CancelledResult : PurchaseResponse()

class ErrorResult(@JvmField val error: PurchaseResult) : PurchaseResponse()
