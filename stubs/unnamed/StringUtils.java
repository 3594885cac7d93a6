// Stand-in for the Kotlin standard library's string helpers that compiled fragments call.
package unnamed;

import java.util.Collections;

public final class StringUtils {
    /** A request path as a cache key. */
    public static Object normalize(String path) {
        return Collections.singletonList(path);
    }
}
