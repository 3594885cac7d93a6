/*
 * Holds one shared, insertion-ordered set of reserved keys, empty when the class loads.
 */
package unnamed;

import java.util.LinkedHashSet;

public abstract class EventKeys {
    public static final LinkedHashSet reservedKeys = new LinkedHashSet();
}
