// Stand-in for the Kotlin standard library's map helpers that compiled fragments call.
package unnamed;

import java.util.LinkedHashMap;
import java.util.Map;

import kotlin.Pair;

public final class MapUtils {
    public static Map copyOf(Map map) {
        return new LinkedHashMap(map);
    }

    public static LinkedHashMap mutableCopy(Map map) {
        return new LinkedHashMap(map);
    }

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

    public static Map mapOf(Pair... pairs) {
        Map map = new LinkedHashMap();
        putAll(map, pairs);
        return map;
    }

    public static void putAll(Map map, Pair[] pairs) {
        for (Pair p : pairs) map.put(p.getFirst(), p.getSecond());
    }

    /** A HashMap capacity that holds n entries without rehashing. */
    public static int capacityFor(int n) {
        return kotlin.collections.MapsKt.mapCapacity(n);
    }

    public static java.util.TreeMap toSortedMap(Map map) {
        return new java.util.TreeMap(map);
    }

    public static void putAll(Map map, Iterable<Pair> pairs) {
        for (Pair p : pairs) map.put(p.getFirst(), p.getSecond());
    }
}
