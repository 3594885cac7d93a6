// Stand-in for Play Billing's BillingResult and the purchases library's description of it.
package unnamed

class BillingResponse(@JvmField val responseCode: Int, @JvmField val debugMessage: String)

object BillingResponses {
  @JvmStatic fun describe(response: BillingResponse) = "DebugMessage: ${response.debugMessage}. ErrorCode: ${response.responseCode}."
}
