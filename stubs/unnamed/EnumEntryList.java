// Stand-in for the Kotlin runtime's enum entries list (EnumEntriesList): a fixed list over an
// enum's values. Java, since Kotlin's EnumEntries is sealed.
package unnamed;

import java.util.AbstractList;

import kotlin.enums.EnumEntries;

public final class EnumEntryList<E extends Enum<E>> extends AbstractList<E> implements EnumEntries<E> {
    private final E[] entries;

    public EnumEntryList(E[] entries) {
        this.entries = entries;
    }

    @Override
    public E get(int index) {
        return entries[index];
    }

    @Override
    public int size() {
        return entries.length;
    }
}
