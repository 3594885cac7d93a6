// Stand-in for the purchases library's store transaction: product, state and acknowledgement.
package unnamed;

public class PurchaseRecord {
    public final String productId;
    public final PurchaseState state;
    public Boolean acknowledged;

    public PurchaseRecord(String productId, PurchaseState state, Boolean acknowledged) {
        this.productId = productId;
        this.state = state;
        this.acknowledged = acknowledged;
    }
}
