/*
 * Static table mapping the CSS font-size keywords, seven absolute ones plus smaller and larger, to
 * CssLength values; it is filled once when the class initializes.
 */
package unnamed;

import java.util.HashMap;

public abstract class FontSizeTable {
    public static final HashMap fontSizeTable;

    static {
        HashMap map = new HashMap(9);
        fontSizeTable = map;
        map.put("xx-small", new CssLength(6.94f, 7));
        map.put("x-small", new CssLength(8.33f, 7));
        map.put("small", new CssLength(10.0f, 7));
        map.put("medium", new CssLength(12.0f, 7));
        map.put("large", new CssLength(14.4f, 7));
        map.put("x-large", new CssLength(17.3f, 7));
        map.put("xx-large", new CssLength(20.7f, 7));
        // The two relative entries pass 9 rather than 7 as CssLength's second argument.
        map.put("smaller", new CssLength(83.33f, 9));
        map.put("larger", new CssLength(120.0f, 9));
    }
}
