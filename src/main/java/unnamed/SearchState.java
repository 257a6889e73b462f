/*
 * What the tag search of a new-tag or edit-tag screen shows: loading, failed, results on their
 * way, or nothing searched yet (isEmpty).
 */
package unnamed;

public final class SearchState {
    public boolean isLoading;
    public boolean hasError;
    public boolean hasPendingResults;
    public boolean isEmpty = true;
}
