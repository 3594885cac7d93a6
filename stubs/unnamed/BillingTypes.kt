// Stand-in for the purchases library's billing types: configuration, product types, the connected
// client handle, the query callback and the query failure.
package unnamed

class BillingConfig(@JvmField val productType: ProductType)

enum class ProductType { SUBS, INAPP, UNKNOWN }

/** The connected billing client. */
class PurchaseBuilder(@JvmField val store: StoreClient)

/** Kind 14: hands the found products on. */
class QueryCallback(private val kind: Int, private val billing: Billing) : (Any?) -> Any? {
  override fun invoke(products: Any?): Any? = billing.onProducts.invoke(products)
}

class BillingException(message: String, cause: Throwable) : RuntimeException(message, cause)
