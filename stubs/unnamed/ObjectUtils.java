// Stand-in for the Kotlin runtime's object helpers that compiled fragments call.
package unnamed;

public final class ObjectUtils {
    public static void addSuppressed(Throwable target, Throwable suppressed) {
        if (target != suppressed) target.addSuppressed(suppressed);
    }
}
