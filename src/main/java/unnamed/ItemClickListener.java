/*
 * Suggestion click of the edit-tag screen (mode 1): the picked tag replaces the path after its
 * last slash, e.g. "/music/ro" plus "rock" gives "/music/rock/", and the search goes on below it.
 */
package unnamed;

import net.ixvarix.myshare.EditTagActivity;

public final class ItemClickListener implements TagSearchAdapter.Listener {
    public final int mode;
    public final EditTagActivity activity;

    public ItemClickListener(int mode, EditTagActivity activity) {
        this.mode = mode;
        this.activity = activity;
    }

    @Override
    public void onTagClick(String tag) {
        String value = EditTagActivity.textOf(activity.pathInput);
        int lastSlash = value.lastIndexOf('/');
        activity.pathInput.setText((lastSlash >= 0 ? value.substring(0, lastSlash + 1) : "/") + tag + "/");
        int length = activity.pathInput.getText().length();
        activity.pathInput.setSelection(length);
        activity.searchState.hasError = false;
        activity.searchController.search(length, false);
    }
}
