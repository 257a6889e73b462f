/*
 * Tells the screen that a tag search failed (status 2: the server could not be asked), unless a
 * newer search has started.
 */
package unnamed;

public final class SearchStatusTask implements Runnable {
    public final TagSearchController manager;
    public final int requestId;
    public final int status;

    public SearchStatusTask(TagSearchController manager, int requestId, int status) {
        this.manager = manager;
        this.requestId = requestId;
        this.status = status;
    }

    @Override
    public void run() {
        if (requestId == manager.requestId) {
            manager.listener.onTagSearchError("Tag search failed", status == 2);
        }
    }
}
