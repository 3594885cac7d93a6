// Stand-in for the Kotlin standard library's string helpers that compiled fragments call.
package unnamed;

import java.util.Collections;

public final class StringUtils {
    /** A request path as a cache key. */
    public static Object normalize(String path) {
        return Collections.singletonList(path);
    }

    /** The part after the last delimiter, or the whole string. */
    public static String Q0(String s, String delimiter) {
        int at = s.lastIndexOf(delimiter);
        return at < 0 ? s : s.substring(at + delimiter.length());
    }

    /** The part before the last dot, or the whole string. */
    public static String U0(String s) {
        int at = s.lastIndexOf('.');
        return at < 0 ? s : s.substring(0, at);
    }

    public static boolean isBlank(String s) {
        return kotlin.text.StringsKt.isBlank(s);
    }
}
