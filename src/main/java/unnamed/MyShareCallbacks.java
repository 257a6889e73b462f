/*
 * One object acts as the share screen's tag-menu handler and the tag-search worker, and
 * each of these casts the shared target field to the type it needs, so the target supplied at
 * construction decides which callbacks can run. Searches read the server by index, fetch tags and
 * hand results or a failure status back by posting tasks to the manager's Handler.
 */
package unnamed;

import android.content.Intent;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import java.net.URL;
import java.util.ArrayList;

import net.ixvarix.myshare.MyShareTagActivity;
import net.ixvarix.myshare.NewTagActivity;

/**
 * Shared callback implementation; each callback interprets {@link #target} as the object it serves.
 */
public final class MyShareCallbacks {
    
    public static MyShareCallbacks instance;
    
    public Object target;
    
    public void runSearch(String query, int index, int requestId) {
        TagSearchController manager = (TagSearchController) target;
        ThemedAttrs serverStore = (ThemedAttrs) manager.serverStore;
        Handler handler = manager.handler;
        // Nothing is posted when no server store exists or when the current server is found but
        // disabled; a missing current server still allows the search.
        if (serverStore != null) {
            SearchServer current = serverStore.getServer(manager.serverKey);
            if (current == null || current.useTagSuggestions) {
                try {
                    // The server is picked by index from the store's list, so an out-of-range
                    // index throws and lands in the failure branch below.
                    URL serverUrl = ((SearchServer) ((ArrayList) serverStore.entries).get(index)).url;
                    ArrayList results = manager.fetchTags(serverUrl, query, index);
                    handler.post(new SearchResultsTask(manager, requestId, results, query, false));
                    // Repeat the search below an exact match
                    if (!query.endsWith("/") && results.contains(query)) {
                        // With query "music" and "music" among the results, a second fetch for
                        // "music/" is posted with the flag set to true.
                        ArrayList nestedResults = manager.fetchTags(serverUrl, query.concat("/"), index);
                        handler.post(new SearchResultsTask(manager, requestId, nestedResults, query, true));
                        return;
                    }
                    return;
                } catch (Exception e) {
                    URL url = null;
                    // The URL is looked up again in its own try so that a bad index still produces
                    // the log line, with a null URL.
                    try {
                        url = ((SearchServer) ((ArrayList) serverStore.entries).get(index)).url;
                    } catch (Exception ignored) {}
                    Log.e("TagSearchManager", "Search failed for query '" + query + "' at " + url, e);
                    handler.post(new SearchStatusTask(manager, requestId, 2));
                    return;
                }
            }
        }
    }

    public boolean onMenuItemClicked(Menu menu, MenuItem menuItem) {
        // target must be a TagMenuContext; a null target leaves the click unhandled.
        TagMenuContext menuContext = (TagMenuContext) target;
        
        if (menuContext != null) {
            MyShareTagActivity outerActivity = menuContext.activity;
            RecyclerView.ViewHolder tagSelectionContext = menuContext.holder;
            int id = menuItem.getItemId();
            // Only item id 1 is handled, and it reports true even when no tag is found and nothing
            // is launched.
            if (id == 1) {
                int selectedIndex = tagSelectionContext.getPosition();
                if (selectedIndex != -1) {
                    TagListAdapter tagAdapter = outerActivity.tagAdapter;
                    TagItem selectedTag;
                    // The bounds check turns a stale position into a null tag instead of an
                    // exception.
                    if (selectedIndex >= 0 && selectedIndex < tagAdapter.items.size()) {
                        selectedTag = (TagItem) tagAdapter.items.get(selectedIndex);
                    } else {
                        selectedTag = null;
                    }
                    
                    if (selectedTag != null) {
                        String tagName = selectedTag.label;
                        // The label wins unless null or empty, then the name is used; the
                        // initial-text extra is left out when both are null.
                        if (tagName == null || tagName.isEmpty()) {
                            tagName = selectedTag.value;
                        }
                        android.content.Intent intent = new android.content.Intent(outerActivity, NewTagActivity.class);
                        intent.putExtra("extraServerIndex", outerActivity.currentServerIndex);
                        if (tagName != null) {
                            intent.putExtra("extraInitialTagText", tagName);
                        }
                        outerActivity.requestLauncher.launch(intent);
                    }
                }
                return true;
            }
        }
        
        return false;
    }
    
    public void onMenuClosed(Menu menu) {}

    public MyShareCallbacks(Object target) {
        this.target = target;
    }

    /**
     * Ignores its argument and leaves target null.
     */
    public MyShareCallbacks(int variant) {}
}
