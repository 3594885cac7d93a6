/*
 * Three choices: merge when possible, clear the history, or never merge.
 */
package unnamed;

public enum MergePolicy {
    MergeIfPossible,
    ClearHistory,
    NeverMerge
}
