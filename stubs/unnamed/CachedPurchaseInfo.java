// Stand-in for the purchases library's cached purchase: what was last synced of it.
package unnamed;

public class CachedPurchaseInfo {
    public final Boolean acknowledged;

    public CachedPurchaseInfo(Boolean acknowledged) {
        this.acknowledged = acknowledged;
    }
}
