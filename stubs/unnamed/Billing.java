// Stand-in for the purchases library's billing wrapper: product queries against the store.
package unnamed;

import java.util.Set;

import kotlin.jvm.functions.Function1;

public class Billing {
    public final BillingConfig config;
    public final Function1 onProducts;
    public final Function1 onError;

    public Billing(BillingConfig config, Function1 onProducts, Function1 onError) {
        this.config = config;
        this.onProducts = onProducts;
        this.onError = onError;
    }

    public void query(PurchaseBuilder client, String productType, Set productIds, QueryCallback callback) {
        java.util.Map found;
        try {
            found = client.store.queryProducts(productType, productIds);
        } catch (IllegalStateException e) {
            // Throws on a disconnected store, where Play Billing reports an error result
            // asynchronously.
            throw new BillingException("Query failed", e);
        }
        callback.invoke(found);
    }
}
