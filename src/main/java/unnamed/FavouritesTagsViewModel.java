/*
 * State of the favourites screen: its server index and the selected tags' values in the saved
 * state, and the list being edited.
 */
package unnamed;

import androidx.lifecycle.SavedStateHandle;
import androidx.lifecycle.ViewModel;

import java.util.ArrayList;

public final class FavouritesTagsViewModel extends ViewModel {
    public final SavedStateHandle store;
    public ArrayList tags = new ArrayList();

    public FavouritesTagsViewModel(SavedStateHandle store) {
        this.store = store;
    }

    public int getServerIndex() {
        Integer index = store.get("serverIndex");
        return index != null ? index : -1;
    }

    // Keeps the selection across recreation.
    public void save() {
        ArrayList<String> values = new ArrayList<>();
        for (Object tag : tags) {
            if (tag != null && ((TagItem) tag).selected) values.add(((TagItem) tag).value);
        }
        store.set("selectedTagValues", values);
    }
}
