/*
 * Saved state of the share screen: the chosen server, the display mode (FAVOURITES, LAST_USED or
 * SELECTED) and, per server, its tag list and the values of its selected tags.
 */
package unnamed;

import androidx.lifecycle.SavedStateHandle;
import androidx.lifecycle.ViewModel;

import java.util.ArrayList;

public final class TagViewModel extends ViewModel {
    public static final String[] MODES = {"FAVOURITES", "LAST_USED", "SELECTED"};

    public final SavedStateHandle state;

    public TagViewModel(SavedStateHandle state) {
        this.state = state;
    }

    public static String tagItemsKey(int serverIndex) {
        return "tagItems_" + serverIndex;
    }

    public static String selectedTagsKey(int serverIndex) {
        return "selectedTags_" + serverIndex;
    }

    public void setSelectedServerIndex(int index) {
        state.set("selectedServerIndex", index);
    }

    // 1 favourites, 2 last used, 3 selected; favourites when none is stored.
    public int getDisplayMode() {
        String mode = state.get("tagDisplayMode");
        for (int i = 0; i < MODES.length; i++) {
            if (MODES[i].equals(mode)) return i + 1;
        }
        return 1;
    }

    public void setDisplayMode(int mode) {
        state.set("tagDisplayMode", MODES[mode - 1]);
    }

    public void setTagItems(int serverIndex, ArrayList<TagItem> items) {
        ArrayList<String> values = new ArrayList<>();
        for (TagItem item : items) values.add(item.value);
        state.set(tagItemsKey(serverIndex), values);
    }

    public void saveTagSelection(int serverIndex, ArrayList<TagItem> items) {
        ArrayList<String> selected = new ArrayList<>();
        for (TagItem item : items) {
            if (item != null && item.selected) selected.add(item.value);
        }
        state.set(selectedTagsKey(serverIndex), selected);
    }
}
