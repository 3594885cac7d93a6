/*
 * Three visibility phases in declaration order: PreEnter, Visible, PostExit.
 */
package unnamed;

public enum VisibilityState {
    PreEnter,
    Visible,
    PostExit
}
