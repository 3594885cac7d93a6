// Stand-in for the Kotlin runtime's object helpers that compiled fragments call.
package unnamed;

public final class ObjectUtils {
    public static boolean equalsSafe(Object a, Object b) {
        return java.util.Objects.equals(a, b);
    }

    public static void addSuppressed(Throwable target, Throwable suppressed) {
        if (target != suppressed) target.addSuppressed(suppressed);
    }

    public static boolean equals(Object a, Object b) {
        return java.util.Objects.equals(a, b);
    }

    public static boolean areEqual(Object a, Object b) {
        return java.util.Objects.equals(a, b);
    }

    public static void throwUninitialized(String name) {
        throw new kotlin.UninitializedPropertyAccessException("lateinit property " + name + " has not been initialized");
    }
}
