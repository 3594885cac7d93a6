// Stand-in for the purchases library's device cache of synced purchases: product id to what was
// last synced. Callers lock on it.
package unnamed;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class PurchasesCache {
    private Map entries = new LinkedHashMap();

    public Map getEntries() {
        return entries;
    }

    public void putEntries(Map entries) {
        this.entries = new LinkedHashMap(entries);
    }

    /** The records of the map whose product is not cached yet. */
    public List queryMissing(Map purchases) {
        List missing = new ArrayList();
        for (Object e : purchases.entrySet()) {
            Map.Entry entry = (Map.Entry) e;
            if (!entries.containsKey(entry.getKey())) missing.add(entry.getValue());
        }
        return missing;
    }
}
