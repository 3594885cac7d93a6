/*
 * Enum of three purchase states, with a cached list of its entries.
 */
package unnamed;

import kotlin.enums.EnumEntries;

public enum PurchaseState {
    UNSPECIFIED_STATE,
    PURCHASED,
    PENDING;

    private static final EnumEntries $ENTRIES = new EnumEntryList(values());

    PurchaseState() {}
}
