// Stand-in for the Kotlin standard library's string helpers that compiled fragments call.
package unnamed;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public final class StringUtils {
    /** A request path as a cache key. */
    public static Object normalize(String path) {
        return Collections.singletonList(path);
    }

    /** The part after the last delimiter, or the whole string. */
    public static String substringAfterLast(String s, String delimiter) {
        return kotlin.text.StringsKt.substringAfterLast(s, delimiter, s);
    }

    /** The part before the last delimiter, or the whole string. */
    public static String substringBeforeLast(String s, String delimiter) {
        return kotlin.text.StringsKt.substringBeforeLast(s, delimiter, s);
    }

    /** The first n characters. */
    public static String truncate(int n, String s) {
        return kotlin.text.StringsKt.take(s, n);
    }

    public static boolean isBlank(String s) {
        return kotlin.text.StringsKt.isBlank(s);
    }

    public static String trimChars(String s, char... chars) {
        return kotlin.text.StringsKt.trim(s, chars);
    }

    /** The part before the first delimiter, or the whole string. */
    public static String substringBefore(String s, char delimiter) {
        return kotlin.text.StringsKt.substringBefore(s, delimiter, s);
    }

    /** Splits at every delimiter (the int is Kotlin's defaults mask). */
    public static java.util.List split(CharSequence s, char[] delimiters, int mask) {
        return kotlin.text.StringsKt.split(s, delimiters, false, 0);
    }

    public static String replaceChar(String s, char old, char replacement) {
        return s.replace(old, replacement);
    }

    public static boolean startsWith(String s, String prefix, boolean ignoreCase) {
        return kotlin.text.StringsKt.startsWith(s, prefix, ignoreCase);
    }

    public static String concat(String a, String b, String c) {
        return a + b + c;
    }

    /** A registration's entries, as text. */
    public static List entriesOf(Registration registration) {
        List out = new ArrayList();
        for (Object e : registration.entries) out.add(String.valueOf(e));
        return out;
    }
}
