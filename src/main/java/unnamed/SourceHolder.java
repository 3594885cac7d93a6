/*
 * Immutable holder for one SourceDescriptor, set at construction.
 */
package unnamed;

public final class SourceHolder {
    public final SourceDescriptor source;

    public SourceHolder(SourceDescriptor source) {
        this.source = source;
    }
}
