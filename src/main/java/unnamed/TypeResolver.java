/*
 * Single-method interface that resolves a LazyTypeHolder to a ResolvedType and may throw
 * ResolutionException.
 */
package unnamed;

public interface TypeResolver {
    ResolvedType resolve(LazyTypeHolder holder) throws ResolutionException;
}
