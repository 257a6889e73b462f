/*
 * Tag-search listener of the edit-tag screen: keeps its SearchState and suggestion list.
 */
package unnamed;

import java.util.ArrayList;

import net.ixvarix.myshare.EditTagActivity;

public final class TagEditCallback implements TagSearchController.Listener {
    public final EditTagActivity activity;

    public TagEditCallback(EditTagActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onTagSearchStart() {
        activity.searchState.isLoading = true;
        // isEmpty is cleared so a new search does not start in the empty state.
        activity.searchState.isEmpty = false;
        activity.updateSearchViews();
    }

    @Override
    public void onTagSearchComplete(ArrayList<String> results, boolean traversed) {
        activity.searchState.isLoading = false;
        // A success after a failed search clears the error; isEmpty is left unchanged here.
        activity.searchState.hasError = false;
        // The adapter turns null results into an empty list.
        activity.tagAdapter.setItems(results);
        activity.updateSearchViews();
    }

    @Override
    public void onTagSearchError(String message, boolean connectionError) {
        activity.searchState.isLoading = false;
        // Only the flags change on an error, so the previous suggestions stay in the adapter.
        activity.searchState.hasError = true;
        activity.updateSearchViews();
    }
}
