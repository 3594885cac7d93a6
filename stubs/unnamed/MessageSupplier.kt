// Stand-in for the purchases library's log-message suppliers: one Function0 whose kind picks the line.
package unnamed

class MessageSupplier(private val event: LogEvent, private val arg: Any?, private val kind: Int) : () -> Any? {
  constructor(event: LogEvent, kind: Int) : this(event, null, kind)

  override fun invoke(): Any? = event.entries().joinToString("") + " " + when (kind) {
    1 -> "Billing Service Setup finished; connected: ${(arg as BillingConnection).storeClient?.isReady()}."
    7 -> "Billing request timed out before the billing service connected."
    10 -> "A billing service reconnection is already scheduled."
    else -> throw IllegalArgumentException("No message of kind $kind")
  }
}
