// Stand-in for the Kotlin standard library's map helpers that compiled fragments call.
package unnamed;

import java.util.LinkedHashMap;
import java.util.Map;

import kotlin.Pair;

public final class MapUtils {
    /** The first map's entries, then the second's (which win). */
    public static LinkedHashMap mergeMaps(Map first, Map second) {
        LinkedHashMap merged = new LinkedHashMap(first);
        merged.putAll(second);
        return merged;
    }

    /** A copy of the map with the pair's entry. */
    public static Map withEntry(Map map, Pair entry) {
        LinkedHashMap copy = new LinkedHashMap(map);
        copy.put(entry.getFirst(), entry.getSecond());
        return copy;
    }
}
