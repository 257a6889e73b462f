/*
 * Hands a tag search's results to the screen, unless a newer search has started.
 */
package unnamed;

import java.util.ArrayList;

public final class SearchResultsTask implements Runnable {
    public final TagSearchController manager;
    public final int requestId;
    public final ArrayList results;
    public final String query;
    public final boolean traversed;

    public SearchResultsTask(TagSearchController manager, int requestId, ArrayList results, String query, boolean traversed) {
        this.manager = manager;
        this.requestId = requestId;
        this.results = results;
        this.query = query;
        this.traversed = traversed;
    }

    @Override
    public void run() {
        if (requestId == manager.requestId) {
            manager.listener.onTagSearchComplete(results, traversed);
        }
    }
}
