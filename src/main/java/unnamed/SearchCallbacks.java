/*
 * Receives a search's start, each result batch with its query, its end and cancellation.
 */
package unnamed;

import java.util.ArrayList;

public interface SearchCallbacks {
    void onSearchStart();
    
    void onSearchResults(ArrayList results, String query, boolean shouldScheduleNext);
    
    void onSearchEnd();
    
    void onSearchCancelled();
}
