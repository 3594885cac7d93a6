// Stand-in for the Kotlin standard library's collection helpers that compiled fragments call.
package unnamed;

public final class CollectionUtils {
    public static boolean contains(Iterable items, Object item) {
        for (Object o : items) if (java.util.Objects.equals(o, item)) return true;
        return false;
    }

    public static java.util.List toList(Object[] items) {
        return kotlin.collections.ArraysKt.toList(items);
    }

    /** joinToString with the separator given; mask bits mark the other arguments left at their defaults. */
    public static String join(Iterable items, CharSequence separator, CharSequence prefix, CharSequence postfix, Object transform, int mask) {
        return kotlin.collections.CollectionsKt.joinToString(items, separator, prefix == null ? "" : prefix, postfix == null ? "" : postfix, -1, "...", null);
    }
}
