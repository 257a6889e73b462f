/*
 * Dialog button handler whose integer mode picks the action: mode 0 finishes an EditTagActivity,
 * mode 1 acts on a ConfirmDialog according to its tag, and any other mode finishes a
 * NewTagActivity. The target is cast to the type its mode expects, so mode and target must match
 * or onClick throws ClassCastException. For the remove_server tag it rewrites the ServerPrefsModel
 * slots in the PreferenceStore, then refreshes the PreferencesActivity.
 */
package unnamed;

import android.app.Activity;
import android.content.DialogInterface;

import androidx.lifecycle.SavedStateHandle;

import net.ixvarix.myshare.EditTagActivity;
import net.ixvarix.myshare.NewTagActivity;
import net.ixvarix.myshare.PreferencesActivity;

public final class DialogClickListener implements DialogInterface.OnClickListener
{
    public final int mode;
    public final Object target;

    public DialogClickListener(int mode, Object target)
    {
        this.mode = mode;
        this.target = target;
    }

    @Override
    public final void onClick(DialogInterface dialog, int which)
    {
        Object object = this.target;
        switch (this.mode)
        {
        case 0:
        {
            Activity editActivity = (EditTagActivity)object;
            editActivity.finish();
            return;
        }
        case 1:
            ConfirmDialog fragment = (ConfirmDialog)object;
            PreferencesActivity prefsActivity = fragment.preferencesActivity;
            // Clicks from a dialog with no attached PreferencesActivity are ignored.
            if (prefsActivity == null)
            {
                return;
            }
            String mTag = fragment.dialogTag;
            if ("discard_changes".equals(mTag))
            {
                prefsActivity.finish();
                return;
            }
            // Tags other than discard_changes and remove_server do nothing.
            if (!"remove_server".equals(mTag))
            {
                return;
            }
            // Remove server logic: shift every following entry one slot down
            PreferencesActivity activity = prefsActivity;
            int currentIndex = activity.model.getSelectedServerIndex();
            int serverCount = activity.model.getServerCount();
            ServerPrefsModel model = activity.model;
            int count = model.getServerCount();
            SavedStateHandle prefs = model.state;
            int activeIndex = model.getPreselectedIndex();
            // The active index keeps pointing at the same server after the shift: removing the
            // active one resets it to 0, and removing an earlier one moves it down by one; e.g.
            // active 2 with index 0 removed gives active 1.
            if (currentIndex == activeIndex)
            {
                model.setPreselectedIndex(0);
            }
            else if (currentIndex < activeIndex)
            {
                model.setPreselectedIndex(activeIndex - 1);
            }
            int i = currentIndex;
            int max = count - 1;
            // Each slot is copied from the one after it, starting at the removed index; with 3
            // servers and index 0 removed, slot 1 moves to 0 and slot 2 moves to 1.
            for (; i < max; i = i + 1 + 0)
            {
                int next = i + 1;
                model.setServer(i, model.getUrl(next), model.getPostDocPath(next), model.getUsername(next));
                model.setPassword(model.getPassword(next), i);
                boolean enabled = model.isPreferExif(next);
                prefs.set(ServerPrefsModel.exifDateKey(i), enabled);
                model.setPreferTagSuggestions(i, model.isTagSuggestionsEnabled(next));
                String rawAutocompletePath = model.getTagSuggestionsPath(next);
                String autocompleteKey = ServerPrefsModel.tagSuggestionsKey(i);
                // Unlike the other copied fields, the autocomplete path passes through
                // PrefKeys.normalizeTagPath before it is saved.
                prefs.set(autocompleteKey, PrefKeys.normalizeTagPath(rawAutocompletePath));
            }
            // Reset the last entry (index = max) to its defaults
            prefs.set(ServerPrefsModel.urlKey(max), "");
            prefs.set(ServerPrefsModel.sendPathKey(max), "/MyVector/mysharesend.fcgi");
            prefs.set(ServerPrefsModel.userKey(max), "");
            prefs.set(ServerPrefsModel.passwordKey(max), "");
            String enabledKey = ServerPrefsModel.exifDateKey(max);
            Boolean active = Boolean.TRUE;
            prefs.set(enabledKey, active);
            prefs.set(ServerPrefsModel.notifyKey(max), active);
            String fcgiPath = "/share/scripts/autocomplete/sharetag.fcgi?_charset=UTF-8&q=";
            String key = ServerPrefsModel.tagSuggestionsKey(max);
            prefs.set(key, fcgiPath);
            // The last slot's cache is cleared both in the store and through the model.
            key = ServerPrefsModel.cacheKey(max);
            prefs.set(key, null);
            model.setFavouriteTags(max, null);
            model.resetEntry(max);
            // If the removed index was the last slot, the current index moves to the new last
            // slot; e.g. with 3 servers and index 2 removed, it becomes 1.
            if (currentIndex >= serverCount - 1)
            {
                int size = serverCount - 2;
                activity.model.setSelectedServerIndex(size);
            }
            // Views are refreshed only after every preference write is done.
            activity.refreshUi();
            return;
        default:
        {
            Activity newTagActivity = (NewTagActivity)object;
            newTagActivity.finish();
            return;
        }
        }
    }
}
