// Stand-in for the app store's billing service. Nothing is bought here: it answers unpaid, and
// only a test's own recordPurchase call makes it report a purchase.
package unnamed;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

public class PlayStore {
    /** Product id to its type ("inapp" or "subs"): what the store offers. */
    public final Map<String, String> catalogue = new LinkedHashMap<>();
    /** False once the connection has ended; queries then fail. */
    public boolean connected = true;
    private final Map<String, List<PurchaseRecord>> purchases = new HashMap<>();

    public void recordPurchase(String appUserId, PurchaseRecord record) {
        purchases.computeIfAbsent(appUserId, k -> new ArrayList<>()).add(record);
    }

    public List<PurchaseRecord> queryPurchases(String appUserId) {
        checkConnected();
        return new ArrayList<>(purchases.getOrDefault(appUserId, Collections.emptyList()));
    }

    /** Whether the store holds a purchase of the record's product for the user. */
    public boolean owns(String appUserId, PurchaseRecord record) {
        for (PurchaseRecord p : queryPurchases(appUserId)) if (p.productId.equals(record.productId)) return true;
        return false;
    }

    /** The offered products of the type among ids, id to type. */
    public Map<String, String> queryProducts(String type, Set<?> ids) {
        checkConnected();
        Map<String, String> found = new LinkedHashMap<>();
        for (Map.Entry<String, String> e : catalogue.entrySet()) {
            if (e.getValue().equals(type) && ids.contains(e.getKey())) found.put(e.getKey(), type);
        }
        return found;
    }

    private void checkConnected() {
        if (!connected) throw new IllegalStateException("Billing service disconnected");
    }
}
