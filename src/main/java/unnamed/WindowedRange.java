/*
 * Read-only state that exposes a range of indexes around the current index. The index is aligned
 * down to a multiple of pageSize, widened by padding on each side and clamped at 0 below. setIndex
 * recomputes the range only when the index changes. pageSize must not be zero, because the
 * alignment divides by it.
 */
package unnamed;

public final class WindowedRange implements ReadOnlyState {
    public final int pageSize;
    public final int padding;
    public final LazyHolder rangeState;
    public int index;

    /**
     * Example: index 25, pageSize 10 and padding 5 give an aligned start of 20 and a range from 15
     * to 35, while index 3 gives a start of 0 and a range from 0 to 15.
     */
    public WindowedRange(int index, int pageSize, int padding) {
        this.pageSize = pageSize;
        this.padding = padding;

        // Alignment
        int alignedFrom = index / pageSize * pageSize; // Align to lower boundary

        // Initial range
        this.rangeState =
                new LazyHolder(
                        ResultThrower.rangeOf(
                                Math.max(alignedFrom - padding, 0),
                                alignedFrom + pageSize + padding
                        ),
                        StatePolicies.NEVER_EQUAL
                );

        this.index = index;
    }

    public final void setIndex(int index) {
        // Setting the same index again is ignored, so no new range is stored.
        if (index != this.index) {
            this.index = index;

            // Alignment
            int alignedFrom = index / this.pageSize * this.pageSize;

            var range =
                    ResultThrower.rangeOf(Math.max(alignedFrom - this.padding, 0), alignedFrom + this.pageSize + this.padding);

            // A new range is stored each time the index changes, even when it falls in the same
            // page, such as 21 after 25.
            this.rangeState.setValue(range);
        }
    }

    @Override
    public final Object getValue() {
        return this.rangeState.getValue();
    }
}
