// Stand-in for the Kotlin standard library's collection helpers that compiled fragments call.
package unnamed;

import kotlin.collections.CollectionsKt;
import kotlin.sequences.Sequence;

public final class CollectionUtils {
    public static java.util.Collection toCollection(Iterable items) {
        java.util.ArrayList copy = new java.util.ArrayList();
        for (Object o : items) copy.add(o);
        return copy;
    }

    /** The distinct items in their first order. */
    public static java.util.Set toSet(Iterable items) {
        java.util.Set set = new java.util.LinkedHashSet();
        for (Object o : items) set.add(o);
        return set;
    }

    public static java.util.ArrayList combine(java.util.List first, Iterable second) {
        java.util.ArrayList all = new java.util.ArrayList(first);
        for (Object o : second) all.add(o);
        return all;
    }

    public static boolean contains(Iterable items, Object item) {
        for (Object o : items) if (java.util.Objects.equals(o, item)) return true;
        return false;
    }

    public static java.util.List toList(Object[] items) {
        return kotlin.collections.ArraysKt.toList(items);
    }

    public static Sequence snapshot(Iterable items) {
        return CollectionsKt.asSequence(CollectionsKt.toList(items));
    }

    /** joinToString with the separator given; mask bits mark the other arguments left at their defaults. */
    public static String join(Iterable items, CharSequence separator, CharSequence prefix, CharSequence postfix, Object transform, int mask) {
        // The transform and mask arguments are ignored, so items always become text by toString,
        // unlike joinToString, which applies a given transform.
        return CollectionsKt.joinToString(items, separator, prefix == null ? "" : prefix, postfix == null ? "" : postfix, -1, "...", null);
    }

    public static Object firstOrNull(java.util.List items) {
        return kotlin.collections.CollectionsKt.firstOrNull(items);
    }

    public static java.util.List listOf(Object... items) {
        return kotlin.collections.CollectionsKt.listOf(items);
    }

    public static java.util.List toList(Iterable items) {
        return kotlin.collections.CollectionsKt.toList(items);
    }
}
