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
            int currentIndex = activity.viewModel.getCurrentIndex();
            int serverCount = activity.viewModel.getServerCount();
            ServerPrefsModel model = activity.viewModel;
            int count = model.getServerCount();
            PreferenceStore prefs = model.preferences;
            int activeIndex = model.getActiveIndex();
            // The active index keeps pointing at the same server after the shift: removing the
            // active one resets it to 0, and removing an earlier one moves it down by one; e.g.
            // active 2 with index 0 removed gives active 1.
            if (currentIndex == activeIndex)
            {
                model.setActiveIndex(0);
            }
            else if (currentIndex < activeIndex)
            {
                model.setActiveIndex(activeIndex - 1);
            }
            int i = currentIndex;
            int max = count - 1;
            // Each slot is copied from the one after it, starting at the removed index; with 3
            // servers and index 0 removed, slot 1 moves to 0 and slot 2 moves to 1.
            for (; i < max; i = i + 1 + 0)
            {
                int next = i + 1;
                model.setConnection(i, model.getUrl(next), model.getSendPath(next), model.getUser(next));
                model.setPassword(model.getPassword(next), i);
                boolean enabled = model.isEnabled(next);
                prefs.put(enabled, ServerPrefsModel.enabledKey(i));
                model.setNotifying(i, model.isNotifying(next));
                String rawAutocompletePath = model.getAutocompletePath(next);
                String autocompleteKey = ServerPrefsModel.autocompleteKey(i);
                // Unlike the other copied fields, the autocomplete path passes through
                // PrefKeys.normalizeTagPath before it is saved.
                prefs.put(PrefKeys.normalizeTagPath(rawAutocompletePath), autocompleteKey);
            }
            // Reset the last entry (index = max) to its defaults
            prefs.put("", ServerPrefsModel.urlKey(max));
            prefs.put("/MyVector/mysharesend.fcgi", ServerPrefsModel.sendPathKey(max));
            prefs.put("", ServerPrefsModel.userKey(max));
            prefs.put("", ServerPrefsModel.passwordKey(max));
            String enabledKey = ServerPrefsModel.enabledKey(max);
            Boolean active = Boolean.TRUE;
            prefs.put(active, enabledKey);
            prefs.put(active, ServerPrefsModel.notifyKey(max));
            String fcgiPath = "/share/scripts/autocomplete/sharetag.fcgi?_charset=UTF-8&q=";
            String key = ServerPrefsModel.autocompleteKey(max);
            prefs.put(fcgiPath, key);
            // The last slot's cache is cleared both in the store and through the model.
            key = ServerPrefsModel.cacheKey(max);
            prefs.put(null, key);
            model.setCache(max, null);
            model.resetEntry(max);
            // If the removed index was the last slot, the current index moves to the new last
            // slot; e.g. with 3 servers and index 2 removed, it becomes 1.
            if (currentIndex >= serverCount - 1)
            {
                int size = serverCount - 2;
                activity.viewModel.setCurrentIndex(size);
            }
            // Views are refreshed only after every preference write is done.
            activity.refreshServerList();
            activity.updateViews();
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
