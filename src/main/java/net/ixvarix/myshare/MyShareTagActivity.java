/*
 * Lists the tags known for a chosen server and passes a shared item, with the tags the user
 * picked, to MyShareService as a foreground service. onCreate checks that a usable server list
 * exists, then builds the server dropdown, the tag list and the display-mode bar. reloadTags
 * merges favourite, currently selected and previously stored tags into one list, then sorts it,
 * filters it by display mode and shows it. The selected server index, display mode and per-server
 * tag lists live in TagViewModel's SavedStateHandle, which selectServer, refreshState and
 * clearTransientState read and write. A send must pass ensureNotificationPermission before
 * handleShareIntent starts the service, records tag usage in preferences and closes the activity.
 */
package net.ixvarix.myshare;

import android.app.AlertDialog;
import android.app.NotificationManager;
import android.content.ClipData;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.util.Log;
import android.util.Pair;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import androidx.activity.result.ActivityResultLauncher;
import androidx.activity.result.contract.ActivityResultContracts;
import androidx.lifecycle.SavedStateHandle;
import androidx.lifecycle.ViewModelProvider;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.badge.BadgeDrawable;
import com.google.android.material.badge.BadgeUtils;
import com.google.android.material.bottomnavigation.BottomNavigationView;
import com.google.android.material.button.MaterialButton;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;
import java.util.stream.IntStream;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import unnamed.AppUtils;
import unnamed.BaseActivity;
import unnamed.TagActivityListener;
import unnamed.ButtonClickListener;
import unnamed.ServerNameMapper;
import unnamed.ActionListener;
import unnamed.ListUtils;
import unnamed.ServerSelectListener;
import unnamed.CollectionUtils;
import unnamed.TagListAdapter;
import unnamed.TagItem;
import unnamed.TagViewModel;
import unnamed.ServiceHolder;
import unnamed.ServerDropdownAdapter;
import unnamed.LifecycleObserver;
import unnamed.PermissionContinueListener;
import unnamed.StringUtils;
import unnamed.PermissionDialogListener;
import unnamed.PermissionPrompt;
import unnamed.PermissionHelper;
import unnamed.SearchServer;
import unnamed.ThemedAttrs;
import unnamed.TypedExtras;

public class MyShareTagActivity extends BaseActivity {
    // Display modes as returned by TagViewModel.getDisplayMode()
    private static final int DISPLAY_MODE_NONE = 0;
    /**
     * Mode 0 is never shown: filterItems treats it as favourites, and syncDisplayModeSelection
     * throws on it.
     */
    private static final int DISPLAY_MODE_FAVORITES = 1;
    private static final int DISPLAY_MODE_LAST_USED = 2;
    private static final int DISPLAY_MODE_SELECTED = 3;

    public ThemedAttrs storage;
    public TagViewModel viewModel;
    public ReadOnlyMaterialAutoCompleteTextView serverDropdown;
    public TagListAdapter tagAdapter = null;
    public ServerDropdownAdapter serverAdapter;
    /**
     * Index of the server whose tags are loaded. reloadTags sets it, and handleShareIntent and
     * ensureNotificationPermission use it as the send target.
     */
    public int currentServerIndex;
    /**
     * One display name per entry in storage.entries, rebuilt by refreshServerNames. Every index
     * clamp in this class is bounded by its size.
     */
    public List<String> serverNames = new ArrayList<>();
    /**
     * Full merged tag list for the current server, before mode filtering. The adapter only
     * receives a filtered copy, so selection counts and sends read this list.
     */
    public ArrayList<TagItem> tagItems = new ArrayList<>();
    public BottomNavigationView displayModeBar;
    public BadgeDrawable badgeDrawable;
    /**
     * Tracks whether the badge is on the send button, so that attach and detach each run once per
     * state change.
     */
    public boolean badgeAttached;
    /**
     * True while a share is waiting to be sent. It is written to the saved state in
     * onSaveInstanceState and read back at the start of onCreate.
     */
    public boolean awaitingSend = false;
    private static final String STATE_AWAITING_SEND = "state.awaiting_send";

    /**
     * Registered as a field initializer because activity result launchers must be registered
     * before the activity reaches the started state.
     */
    public final ActivityResultLauncher requestLauncher = registerForActivityResult(new ActivityResultContracts.StartActivityForResult(), new TagActivityListener(this));
    public MaterialButton sendButton;
    public PermissionHelper permissionHelper;
    public TextView emptyStateView;

    @Override
    public final void onCreate(Bundle savedInstanceState) {
        if (savedInstanceState != null) {
            // Restored first because the send button state and the pending-send check further down
            // depend on it.
            awaitingSend = savedInstanceState.getBoolean(STATE_AWAITING_SEND, false);
        }
        storage = new ThemedAttrs(this, 9);
        // Loading servers here fills storage.entries before the preselection and configuration
        // checks below read it.
        storage.reloadServers();

        super.onCreate(savedInstanceState);
        setContentView(R.layout.mysharetag);

        setupRootView(R.id.myshareTagRoot, false);

        permissionHelper = new PermissionHelper(this);
        permissionHelper.listener = new ServiceHolder(27, this);

        viewModel = new ViewModelProvider(this).get(TagViewModel.class);
        // Only on a fresh start. After recreation the SavedStateHandle already holds the user's
        // selection, and the stored preference must not override it.
        if (savedInstanceState == null) {
            SharedPreferences prefs = storage.getPreferences();
            int servCount = ((ArrayList<?>) storage.entries).size();
            // Without the preference key the first server is used. With it, the stored index is
            // passed through ListUtils.clampIndex against the current server count.
            int selectedIndex = prefs.contains("preselected_server_index") ? ListUtils.clampIndex(prefs.getInt("preselected_server_index", 0), servCount) : 0;
            viewModel.setSelectedServerIndex(selectedIndex);
        }

        sendButton = findViewById(R.id.btnSend);

        if (sendButton != null) {
            badgeDrawable = BadgeDrawable.create(this);
            badgeDrawable.setBadgeGravity(BadgeDrawable.TOP_END);
            // The same offset goes into the horizontal and vertical offsets, with and without text.
            int offset = 4;
            badgeDrawable.setHorizontalOffset(offset);
            badgeDrawable.setVerticalOffset(offset);
            badgeDrawable.setBackgroundColor(AppUtils.resolveAttrColor(sendButton, R.attr.colorSurfaceVariant));
            badgeDrawable.setBadgeTextColor(AppUtils.resolveAttrColor(sendButton, R.attr.colorOnSurfaceVariant));
            updateSendButton();
        }

        if (sendButton != null) {
            // While a send is pending the button stays disabled, so the same share cannot be
            // started again before handleShareIntent resets the flag.
            sendButton.setEnabled(!awaitingSend);
        }

        // Server selection
        if (((ArrayList<?>) storage.entries).size() > 0 && ((ArrayList<SearchServer>) storage.entries).get(0).url != null) {
            // Reached only when there is at least one server and the first one has a URL.
            // Otherwise the else branch shows msgWrongConfig and closes the activity.
            serverDropdown = findViewById(R.id.serverSpin);
            View serverInputLayout = findViewById(R.id.serverInputLayout);
            refreshServerNames();
            updateServerDropdown();

            serverDropdown.setOnItemClickListener(new ServerSelectListener(this));

            if (!serverNames.isEmpty()) {
                Integer storedSelection = viewModel != null ? (Integer) viewModel.state.get("selectedServerIndex") : null;
                int initialSelection = storedSelection != null ? storedSelection : 0;
                // This runs before tagAdapter exists. reloadTags therefore skips the adapter
                // update here, and because tagItems is still empty selectServer saves no previous
                // selection.
                selectServer(clampServerIndex(initialSelection), true);
            }

            // With a single server there is nothing to choose, so the whole input layout is
            // hidden, although the dropdown is still filled.
            if (((ArrayList<?>) storage.entries).size() == 1) {
                // If there is only one server, hide the dropdown
                serverInputLayout.setVisibility(View.GONE);
            }

            emptyStateView = findViewById(R.id.tagEmptyState);

            // Setup Adapter
            tagAdapter = new TagListAdapter(new ArrayList<TagItem>());
            tagAdapter.onTagClick = new ActionListener(this, 1);
            tagAdapter.onTagToggle = new TagActivityListener(this);

            RecyclerView tagList = findViewById(R.id.tagList);
            tagList.setLayoutManager(new LinearLayoutManager(this));
            tagList.setAdapter(tagAdapter);
            Integer storedServerIndex = viewModel != null ? (Integer) viewModel.state.get("selectedServerIndex") : null;
            int initialServerIndex = storedServerIndex != null ? storedServerIndex : 0;
            // Runs reloadTags again now that the adapter and empty-state view exist, so the list
            // is filled for the stored or default server.
            reloadTags(clampServerIndex(initialServerIndex));

            displayModeBar = findViewById(R.id.tagDisplayModeBar);
            if (displayModeBar != null) {
                displayModeBar.inflateMenu(R.menu.tag_display_mode_menu);
                displayModeBar.setOnItemSelectedListener(new TagActivityListener(this));
                // The bar starts on the item matching the view model's current display mode.
                syncDisplayModeSelection();
            }

            View addButton = findViewById(R.id.btnNewTag);
            addButton.setOnClickListener(new ButtonClickListener(this, 0));

            if (sendButton != null) {
                sendButton.setOnClickListener(new ButtonClickListener(this, 1));
            }

            resultLiveData().observe(this, new LifecycleObserver(this, 3));

            // A send was pending when the activity was recreated. The permission check runs again,
            // and the share goes ahead only if it reports that nothing is missing.
            if (awaitingSend) {
                if (storage != null) {
                    storage.reloadServers();
                }
                if (ensureNotificationPermission()) {
                    handleShareIntent();
                }
            }
        } else {
            // Without a usable server list the activity shows a message and closes without a
            // transition animation.
            Toast.makeText(this, R.string.msgWrongConfig, Toast.LENGTH_SHORT).show();
            moveTaskToBack(true);
            finish();
            overridePendingTransition(0, 0);
        }
    }

    @Override
    public final void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // handleShareIntent reads getIntent, so the new share must replace the old intent here.
        setIntent(intent);
        awaitingSend = false;
        if (sendButton != null) {
            sendButton.setEnabled(true);
        }
        // clearTransientState resets the selected server to 0. The preselected-server preference
        // is then applied on top, as in a fresh onCreate.
        clearTransientState();
        SharedPreferences prefs = storage.getPreferences();
        int servCount = ((ArrayList<?>) storage.entries).size();
        viewModel.setSelectedServerIndex(prefs.contains("preselected_server_index")
                ? ListUtils.clampIndex(prefs.getInt("preselected_server_index", 0), servCount) : 0);

        refreshState();
    }

    @Override
    public final void onResume() {
        super.onResume();
        // Servers may have changed while the activity was paused, so the list, dropdown and tags
        // are rebuilt each time it resumes.
        refreshState();
    }

    @Override
    public final void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putBoolean(STATE_AWAITING_SEND, awaitingSend);
    }

    @Override
    public final void onDestroy() {
        // Only when the activity is finishing. On a configuration change the SavedStateHandle
        // keeps the selection and tag lists.
        if (isFinishing()) {
            clearTransientState();
        }
        super.onDestroy();
    }

    public final void refreshState() {
        if (storage == null) {
            return;
        }

        // Read before reloading servers, because the list may have shrunk. The index is clamped
        // after serverNames is rebuilt.
        Integer storedIndex = viewModel != null ? (Integer) viewModel.state.get("selectedServerIndex") : null;
        final int selectedIndex = storedIndex != null ? storedIndex : 0;
        storage.reloadServers();
        refreshServerNames();
        updateServerDropdown();

        // With no dropdown or no servers there is nothing to select or load, so tags keep their
        // previous contents.
        if (serverDropdown == null || serverNames.isEmpty()) {
            return;
        }

        final int safeIndex = clampServerIndex(selectedIndex);
        if (viewModel != null) {
            viewModel.setSelectedServerIndex(safeIndex);
        }

        // The second argument false stops the auto-complete view from filtering its suggestions on
        // this programmatic text change.
        serverDropdown.setText(serverNames.get(safeIndex), false);

        reloadTags(safeIndex);
    }

    public final void refreshServerNames() {
        // Builds one name per server index through ServerNameMapper and replaces the list object
        // instead of changing it in place.
        serverNames = IntStream.range(0, ((ArrayList<?>) storage.entries).size())
                .mapToObj(new ServerNameMapper(this))
                .collect(Collectors.toList());
    }

    /**
     * An empty list yields 0. Otherwise the position is passed to AppUtils.clampInt with bounds 0
     * and size minus one.
     */
    public final int clampServerIndex(final int position) {
        if (serverNames.isEmpty()) {
            return 0;
        }
        return AppUtils.clampInt(position, 0, serverNames.size() - 1);
    }


    /**
     * Rebuilds tagItems for one server from three sources, sorts and filters the result, and
     * updates the adapter, badge and empty-state views.
     */
    public final void reloadTags(final int position) {
        // syncDisplayModeSelection is called next, so the bar matches the view model before the
        // mode is used for sorting and filtering.
        currentServerIndex = clampServerIndex(position);
        syncDisplayModeSelection();
        int serverIndex = currentServerIndex;
        ArrayList<TagItem> tagItems = new ArrayList<>();
        LinkedHashSet<String> seenTags = new LinkedHashSet<>();
        // A copy, so storage's usage map is not modified through the lookups below.
        LinkedHashMap<String, Long> usageMap = new LinkedHashMap<>(storage.getTagUsage(serverIndex));

        // Favourites go in first as kind 1. Because addTagItem skips keys it has already seen, a
        // favourite that is also selected or stored keeps its favourite entry and its saved flag.
        ArrayList<TagItem> savedTagItems = storage.getFavouriteTags(serverIndex);
        int saveSize = savedTagItems.size();
        for (int i = 0; i < saveSize; i++) {
            TagItem saved = savedTagItems.get(i);
            addTagItem(tagItems, seenTags, saved.label, saved.value, saved.saved, 1, usageMap);
        }

        // Tags selected earlier for this server, kept in the SavedStateHandle. They enter as kind
        // 2 with selected set, ahead of stored tags, so a stored tag that was selected stays
        // selected.
        ArrayList<String> selectedTags = (ArrayList<String>) viewModel.state.get(TagViewModel.selectedTagsKey(serverIndex));
        ArrayList<String> selectedTagsList = selectedTags != null ? new ArrayList<>(selectedTags) : new ArrayList<>();
        int selSize = selectedTagsList.size();
        for (int i = 0; i < selSize; i++) {
            addTagItem(tagItems, seenTags, "", selectedTagsList.get(i), true, 2, usageMap);
        }

        // Previously sent tags, added last as unselected kind 2 items, only if their trimmed value
        // is not already present.
        ArrayList<String> storedTags = storage.getStoredTags(serverIndex);
        int stSize = storedTags.size();
        for (int i = 0; i < stSize; i++) {
            addTagItem(tagItems, seenTags, "", storedTags.get(i), false, 2, usageMap);
        }
        viewModel.setTagItems(serverIndex, tagItems);
        this.tagItems = tagItems;
        if (viewModel != null) {
            viewModel.setTagItems(currentServerIndex, tagItems);
        }

        // Without a view model the list falls back to favourites mode.
        int modeValue = viewModel != null ? viewModel.getDisplayMode() : DISPLAY_MODE_FAVORITES;
        // Lists shorter than two need no sorting. Last-used mode sorts by ListUtils.BY_USAGE, and
        // every other mode sorts by ListUtils.BY_NAME.
        if (this.tagItems != null && this.tagItems.size() >= 2) {
            if (modeValue == DISPLAY_MODE_LAST_USED) {
                this.tagItems.sort(ListUtils.BY_USAGE);
            } else {
                this.tagItems.sort(ListUtils.BY_NAME);
            }
        }

        // The adapter receives the filtered list while this.tagItems keeps every item, so hidden
        // selected tags are still counted and sent.
        ArrayList<TagItem> filteredItems = filterItems(this.tagItems, modeValue);
        if (tagAdapter != null) {
            tagAdapter.items = filteredItems;
            tagAdapter.notifyDataSetChanged();
        }

        // The badge count reads the full tagItems, so it includes selected tags that the current
        // mode hides.
        updateSendButton();
        boolean showEmpty = filteredItems.isEmpty();
        if (emptyStateView != null) {
            emptyStateView.setVisibility(showEmpty ? View.VISIBLE : View.GONE);
        }
        // The list and the empty-state text are shown alternately: with no matching item, only the
        // empty-state text is visible.
        RecyclerView tagList = findViewById(R.id.tagList);
        if (tagList != null) {
            tagList.setVisibility(showEmpty ? View.GONE : View.VISIBLE);
        }
    }

    /**
     * Appends one item unless its key is blank or already seen. The key is the trimmed tag, or the
     * trimmed title when the tag is blank. For example tag "" with title " Work " gives key
     * "Work".
     */
    public static void addTagItem(ArrayList<TagItem> items, LinkedHashSet<String> seenTags, String title, String tag, boolean saved, int kind, LinkedHashMap<String, Long> usageMap) {
        String normalizedTag = tag != null ? tag.trim() : "";
        if (normalizedTag.isEmpty()) {
            normalizedTag = title != null ? title.trim() : "";
        }
        if (!normalizedTag.isEmpty() && !seenTags.contains(normalizedTag)) {
            String displayTitle = title != null ? title : "";
            // The item keeps the raw title and tag, with null turned into "". Only the dedupe key
            // and the usage lookup use the trimmed form.
            TagItem item = new TagItem(displayTitle, tag != null ? tag : "");
            item.selected = saved;
            // Kind 0 is stored as 2, the same default that matchesMode applies.
            item.kind = kind != 0 ? kind : 2;
            // Null when the tag has no recorded usage. matchesMode uses that null to hide the tag
            // from the usage-based branch.
            item.lastUsed = usageMap.get(normalizedTag);
            items.add(item);
            seenTags.add(normalizedTag);
        }
    }

    private ArrayList<TagItem> filterItems(ArrayList<TagItem> items, int modeValue) {
        ArrayList<TagItem> filtered = new ArrayList<>();
        // Mode 0 is treated as favourites, matching the default in reloadTags. Null items and a
        // null list produce no entries.
        int safeMode = modeValue != DISPLAY_MODE_NONE ? modeValue : DISPLAY_MODE_FAVORITES;

        if (items != null) {
            int size = items.size();
            for (int i = 0; i < size; i++) {
                TagItem item = items.get(i);
                if (item != null && matchesMode(item, safeMode)) {
                    filtered.add(item);
                }
            }
        }
        return filtered;
    }

    private boolean matchesMode(TagItem item, int displayMode) {
        int kind = item.kind != 0 ? item.kind : 2;
        // The branch comes from StringUtils.displayModeIndex. Branch 1 keeps items with a usage
        // time, branch 0 keeps kind 1 items, and any other value keeps selected items.
        switch (StringUtils.displayModeIndex(displayMode)) {
            case 1:
                return item.lastUsed != null;

            case 0:
                return kind == 1;

            default:
                return item.selected;
        }
    }

    /**
     * Switches to another server after saving the selection made on the current one.
     * updateDropdownText is false when the dropdown itself already shows the chosen name.
     */
    public final void selectServer(final int position, final boolean updateDropdownText) {
        if (serverNames.isEmpty()) {
            // With no servers the index is forced to 0 and no tags are reloaded.
            viewModel.setSelectedServerIndex(0);
            currentServerIndex = 0;
            return;
        }


        // Save selection of the previously selected server
        if (tagItems != null && !tagItems.isEmpty()) {
            // The previous index must be read before setSelectedServerIndex overwrites it.
            // Otherwise the old server's selection would be saved under the new index.
            Integer previous = (Integer) viewModel.state.get("selectedServerIndex");
            final int previousIndex = clampServerIndex(previous != null ? previous : 0);
            viewModel.saveTagSelection(previousIndex, tagItems);
        }

        final int safeIndex = clampServerIndex(position);
        viewModel.setSelectedServerIndex(safeIndex);

        // The adapter is refreshed only when its highlighted position actually changes.
        if (serverAdapter != null && serverAdapter.selectedPosition != safeIndex) {
            serverAdapter.selectedPosition = safeIndex;
            serverAdapter.notifyDataSetChanged();
        }

        if (updateDropdownText && serverDropdown != null) {
            serverDropdown.setText(serverNames.get(safeIndex), false);
        }

        // reloadTags rebuilds tagItems for the new server from favourites, that server's saved
        // selection and its stored tags.
        reloadTags(safeIndex);
    }

    /**
     * Returns true only when no permission is missing and notifications are enabled. In every
     * other case it shows one dialog through PermissionHelper, marks the request as pending and
     * returns false, and the send waits for the dialog.
     */
    public final boolean ensureNotificationPermission() {
        PermissionHelper helper = permissionHelper;
        String notifTitle = getString(R.string.permission_notif_title);
        String notifMessage = getString(R.string.permission_notif_message);
        String mediaTitle = getString(R.string.permission_media_location_title);
        String mediaMessage = getString(R.string.permission_media_location_message);
        SearchServer target = storage.getServer(currentServerIndex);
        // Media location is needed only when the current server's entry asks for it.
        boolean needsMediaLocation = target != null && target.needsMediaLocation;
        MyShareTagActivity activity = helper.activity;
        Context context = helper.activity;
        // A dialog is already open, so no second one is stacked and the send is not allowed yet.
        if (helper.dialogShown) {
            return false;
        }
        int sdk = Build.VERSION.SDK_INT;
        String permission = "android.permission.POST_NOTIFICATIONS";
        boolean notificationsGranted = activity.checkSelfPermission("android.permission.POST_NOTIFICATIONS") == PackageManager.PERMISSION_GRANTED;
        boolean mediaLocationGranted = activity.checkSelfPermission("android.permission.ACCESS_MEDIA_LOCATION") == PackageManager.PERMISSION_GRANTED;
        // POST_NOTIFICATIONS is requested only from SDK 33 and only when it is not granted.
        // Otherwise ACCESS_MEDIA_LOCATION is requested from SDK 29 if the server needs it. For
        // example, on SDK 34 with notifications granted and media location denied, the media
        // prompt is chosen.
        if (sdk < 33 || notificationsGranted) {
            if (needsMediaLocation && sdk >= 29 && !mediaLocationGranted) {
                permission = "android.permission.ACCESS_MEDIA_LOCATION";
            } else {
                permission = null;
            }
        }
        if (permission != null) {
            // pendingRequest 1 records a runtime permission request for the permission named in
            // pendingPermission.
            helper.pendingPermission = permission;
            helper.pendingRequest = 1;
            helper.dialogShown = true;
            PermissionPrompt prompt;
            if ("android.permission.ACCESS_MEDIA_LOCATION".equals(permission)) {
                prompt = new PermissionPrompt(mediaTitle, mediaMessage);
            } else {
                prompt = new PermissionPrompt(notifTitle, notifMessage);
            }
            AlertDialog.Builder builder = new AlertDialog.Builder(context).setCancelable(false)
                    .setNegativeButton(R.string.textCancel, new PermissionDialogListener(helper, 1));
            int permissionState = activity.checkSelfPermission(permission);
            String message = prompt.message;
            String title = prompt.title;
            // Ask normally unless the permission was already requested and is now permanently denied
            if (permissionState == PackageManager.PERMISSION_GRANTED || activity.shouldShowRequestPermissionRationale(permission)
                    || !helper.prefs.getBoolean(PermissionHelper.askedKey(permission), false)) {
                builder.setTitle(title).setMessage(message)
                        .setPositiveButton(R.string.permission_button_continue, new PermissionContinueListener(helper, permission));
                helper.showDialog(builder);
                return false;
            }
            builder.setTitle(title).setMessage(message + "\n\n" + activity.getString(R.string.permission_blocked_message))
                    .setPositiveButton(R.string.permission_button_settings, new PermissionDialogListener(helper, 2));
            helper.showDialog(builder);
            return false;
        }
        // With no runtime permission missing, notifications can still be switched off for the app,
        // which is checked through NotificationManager.
        NotificationManager notificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        if (notificationManager != null && notificationManager.areNotificationsEnabled()) {
            return true;
        }
        // pendingRequest 2 with no permission name marks a settings visit to turn notifications
        // back on.
        helper.pendingRequest = 2;
        helper.pendingPermission = null;
        helper.dialogShown = true;
        helper.showDialog(new AlertDialog.Builder(context).setCancelable(false)
                .setNegativeButton(R.string.textCancel, new PermissionDialogListener(helper, 1))
                .setTitle(notifTitle).setMessage(notifMessage)
                .setPositiveButton(R.string.permission_button_settings, new PermissionDialogListener(helper, 0)));
        return false;
    }

    /**
     * Only SEND and SEND_MULTIPLE intents start a send. Any other action skips straight to
     * resetting the flag and closing the activity.
     */
    public final void handleShareIntent() {
        Intent intent = getIntent();
        String action = intent.getAction();
        if ("android.intent.action.SEND".equals(action) || "android.intent.action.SEND_MULTIPLE".equals(action)) {
            int selectedServer = currentServerIndex;
            Bundle extras = intent.getExtras();
            // A share without extras has nothing to forward, so the activity closes without
            // starting the service.
            if (extras == null) {
                awaitingSend = false;
                if (sendButton != null) {
                    sendButton.setEnabled(true);
                }
                moveTaskToBack(true);
                finish();
                overridePendingTransition(0, 0);
                return;
            }

            // Collects each selected tag that contains at least one non-whitespace code point,
            // once per exact string. For example "a" and " a " both pass here, and "  " is
            // dropped.
            ArrayList<TagItem> safeTags = tagItems;
            String[] selectedTagsArray = new String[0];
            if (safeTags != null && !safeTags.isEmpty()) {
                ArrayList<String> selectedTagsList = new ArrayList<>();
                int safeSize = safeTags.size();
                for (int i = 0; i < safeSize; i++) {
                    TagItem item = safeTags.get(i);
                    if (item != null && item.selected) {
                        String tag = item.value;
                        if (tag != null) {
                            int length = tag.length();
                            int j = 0;
                            while (j < length) {
                                int codePoint = tag.codePointAt(j);
                                if (!Character.isWhitespace(codePoint)) {
                                    if (!selectedTagsList.contains(tag)) {
                                        selectedTagsList.add(tag);
                                    }
                                    break;
                                } else {
                                    j += Character.charCount(codePoint);
                                }
                            }
                        }
                    }
                }
                selectedTagsArray = selectedTagsList.toArray(new String[0]);
            }

            // The service intent copies the original action and every extra, so MyShareService
            // receives the share unchanged apart from the fields set below.
            Intent posIntent = new Intent(this, MyShareService.class);
            String intentAction = intent.getAction();
            posIntent.setAction(intentAction);
            // Read access is granted for the URIs in this intent's data and ClipData, so the URIs
            // copied below can be read by the service.
            posIntent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
            posIntent.putExtras(extras);
            if (intent.getClipData() != null) {
                posIntent.setClipData(intent.getClipData());
            }

            if ("android.intent.action.SEND".equals(intentAction)) {
                Uri stream;

                if (Build.VERSION.SDK_INT >= 33) {
                    stream = TypedExtras.getStreamUri(extras);
                } else {
                    stream = (Uri) extras.getParcelable("android.intent.extra.STREAM");
                }
                if (stream != null) {
                    // A single stream replaces any copied ClipData with one raw-URI item, so the
                    // read grant covers that stream.
                    posIntent.setClipData(ClipData.newRawUri("", stream));
                }
            } else if ("android.intent.action.SEND_MULTIPLE".equals(intentAction)) {
                ArrayList<Uri> streams;
                if (Build.VERSION.SDK_INT >= 33) {
                    streams = TypedExtras.getStreamUris(extras);
                } else {
                    streams = extras.getParcelableArrayList("android.intent.extra.STREAM");
                }
                if (streams != null && !streams.isEmpty()) {
                    // The first stream creates the ClipData and the remaining streams are appended
                    // in order. An empty or missing list leaves the copied ClipData in place.
                    ClipData clipData = ClipData.newRawUri("", streams.get(0));
                    int size = streams.size();
                    for (int i = 1; i < size; i++) {
                        clipData.addItem(new ClipData.Item(streams.get(i)));
                    }
                    posIntent.setClipData(clipData);
                }
            }

            // The server index is taken when handling starts, from currentServerIndex, together
            // with the deduplicated tag array, which may be empty.
            posIntent.putExtra("MYSHARE_SERVERINDEX", selectedServer);
            posIntent.putExtra("MYSHARE_TAGS", selectedTagsArray);
            startForegroundService(posIntent);

            // Remember the sent tags and when they were last used
            if (selectedTagsArray.length != 0) {
                ArrayList<String> knownTags = storage.getStoredTags(selectedServer);
                LinkedHashMap<String, Long> knownUsage = storage.getTagUsage(selectedServer);
                long now = System.currentTimeMillis();
                ArrayList<String> usedTags = new ArrayList<>();
                for (int i = 0; i < selectedTagsArray.length; i++) {
                    String tag = selectedTagsArray[i];
                    String trimmed = tag != null ? tag.trim() : "";
                    // Trimmed, non-empty and deduplicated. The example " a " and "a" ends up as
                    // one usage entry "a".
                    if (!trimmed.isEmpty() && !usedTags.contains(trimmed)) {
                        usedTags.add(trimmed);
                    }
                }

                Pair<ArrayList<String>, LinkedHashMap<String, Long>> updated;
                if (usedTags.isEmpty()) {
                    updated = null;
                } else {
                    // New tags are appended after the existing distinct stored tags, and every
                    // used tag gets the same current timestamp in the usage map.
                    ArrayList<String> mergedTags = new ArrayList<>(CollectionUtils.distinct(knownTags));
                    LinkedHashMap<String, Long> mergedUsage = CollectionUtils.distinctMap(knownUsage);
                    int usedSize = usedTags.size();
                    for (int i = 0; i < usedSize; i++) {
                        String tag = usedTags.get(i);
                        if (!mergedTags.contains(tag)) {
                            mergedTags.add(tag);
                        }
                        mergedUsage.put(tag, now);
                    }
                    updated = new Pair<>(CollectionUtils.distinct(mergedTags), CollectionUtils.distinctMap(mergedUsage));
                }

                if (updated != null) {
                    SharedPreferences.Editor editor = storage.getPreferences().edit();
                    // Tags are written as a JSON array under storedTags_ plus the server index,
                    // and blank entries are dropped.
                    String tagsKey = "storedTags_" + selectedServer;
                    ArrayList<String> savedTags = updated.first;
                    JSONArray tagArray = new JSONArray();
                    int savedSize = savedTags.size();
                    for (int i = 0; i < savedSize; i++) {
                        String normalized = ThemedAttrs.trimOrEmpty(savedTags.get(i));
                        if (!normalized.isEmpty()) {
                            tagArray.put(normalized);
                        }
                    }
                    editor.putString(tagsKey, tagArray.toString());
                    String usageKey = "storedTagUsage_" + selectedServer;
                    LinkedHashMap<String, Long> savedUsage = updated.second;
                    JSONObject usageObject = new JSONObject();
                    for (Map.Entry<String, Long> entry : savedUsage.entrySet()) {
                        String key = ThemedAttrs.trimOrEmpty(entry.getKey());
                        Long value = entry.getValue();
                        // Only usage times above zero are written, under storedTagUsage_ plus the
                        // server index. A key that fails to serialize is logged and skipped, and
                        // the others are still saved.
                        if (!key.isEmpty() && value != null && value > 0L) {
                            try {
                                usageObject.put(key, value);
                            } catch (JSONException e) {
                                Log.w("Preferences", "Failed to serialize tag usage for key ".concat(key), e);
                            }
                        }
                    }
                    editor.putString(usageKey, usageObject.toString());
                    // apply writes both keys asynchronously in one commit.
                    editor.apply();
                }
            }
        }

        // Every path that gets here, including actions other than SEND, clears the pending flag,
        // re-enables the button and closes the activity without a transition.
        awaitingSend = false;
        if (sendButton != null) {
            sendButton.setEnabled(true);
        }

        moveTaskToBack(true);
        finish();
        overridePendingTransition(0, 0);
    }

    /**
     * Drops the per-session selection: the server index goes back to 0, the display mode to
     * favourites, and the tag lists for each index below the current server count are removed.
     */
    public final void clearTransientState() {
        if (viewModel != null && storage != null) {
            int serversCount = ((ArrayList<?>) storage.entries).size();
            SavedStateHandle state = viewModel.state;
            state.set("selectedServerIndex", 0);
            state.set("tagDisplayMode", "FAVOURITES");
            int safeCount = Math.max(0, serversCount);
            for (int i = 0; i < safeCount; i++) {
                state.remove(TagViewModel.tagItemsKey(i));
                state.remove(TagViewModel.selectedTagsKey(i));
            }
        }
    }

    /**
     * Fills the dropdown from serverNames and highlights the stored index after clamping. Without
     * a dropdown view or any names it does nothing.
     */
    public final void updateServerDropdown() {
        if (serverDropdown == null || serverNames.isEmpty()) {
            return;
        }

        int selected = 0;
        if (viewModel != null) {
            Integer storedIndex = (Integer) viewModel.state.get("selectedServerIndex");
            if (storedIndex != null) {
                selected = storedIndex;
            }
        }
        final int safeIndex = clampServerIndex(selected);

        // The adapter is created once. Later calls reload its contents from the current
        // serverNames list.
        if (serverAdapter == null) {
            serverAdapter = new ServerDropdownAdapter(this, R.layout.item_server_dropdown, android.R.id.text1, serverNames);
            serverAdapter.selectedPosition = safeIndex;
            serverDropdown.setAdapter(serverAdapter);
        } else {
            List<String> names = serverNames;
            serverAdapter.selectedPosition = safeIndex;
            serverAdapter.clear();
            serverAdapter.addAll(names);
            serverAdapter.notifyDataSetChanged();
        }
    }

    public final void updateSendButton() {
        if (badgeDrawable == null || sendButton == null) {
            return;
        }
        // Counts selected items across the whole unfiltered list.
        ArrayList<TagItem> user = tagItems;
        int totalUser = 0;
        if (user != null) {
            int size = user.size();
            for (int i = 0; i < size; i++) {
                TagItem item = user.get(i);
                if (item != null && item.selected) {
                    totalUser++;
                }
            }
        }
        // With nothing selected the badge is removed from the button and its number cleared, so a
        // later attach starts without a number.
        if (totalUser == 0) {
            if (badgeAttached) {
                BadgeUtils.detachBadgeDrawable(badgeDrawable, sendButton);
                badgeAttached = false;
            }
            // Clear the badge number
            badgeDrawable.clearNumber();
            return;
        }

        int number = Math.max(0, totalUser);
        badgeDrawable.setNumber(number);

        // Attached only on the first non-zero count, because badgeAttached prevents adding the
        // same badge twice.
        if (!badgeAttached) {
            BadgeUtils.attachBadgeDrawable(badgeDrawable, sendButton);
            badgeAttached = true;
        }
        // The follow-up action is posted to the button's message queue, so it runs after the
        // current layout pass.
        sendButton.post(new ActionListener(this, 0));
    }

    /**
     * Makes the bar show the view model's display mode: 1 favourites, 2 last used, 3 selected. Any
     * other value throws.
     */
    public final void syncDisplayModeSelection() {
        if (displayModeBar == null) {
            return;
        }

        int index = viewModel.getDisplayMode();

        int targetId;

        switch (index) {
            case DISPLAY_MODE_FAVORITES:
                targetId = R.id.menuTagFavourites;
                break;
            case DISPLAY_MODE_LAST_USED:
                targetId = R.id.menuTagLastUsed;
                break;
            case DISPLAY_MODE_SELECTED:
                targetId = R.id.menuTagSelected;
                break;
            default:
                // No display mode set
                throw new NullPointerException();
        }

        // Setting the item only when it differs avoids re-selecting the current item and firing
        // the selection listener without need.
        if (displayModeBar.getSelectedItemId() != targetId) {
            displayModeBar.setSelectedItemId(targetId);
        }
    }

}
