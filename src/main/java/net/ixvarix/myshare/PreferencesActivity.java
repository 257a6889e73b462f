/*
 * Edits the settings of up to five servers kept in a ServerPrefsModel, with one inflated field
 * section per server and one shared block of per-server options that always shows the selected
 * server. onCreate gets the model, fills it from shared preferences unless it is already marked
 * initialized, applies the launch intent, finds the views and attaches numbered listener objects,
 * then calls refreshUi to copy model values into the views. handleIntent applies an optional
 * server index extra and a "myshareapp" deep link whose per-server parameters are written into the
 * model through a ServerSwipeListener. pendingTests counts running connection tests of the
 * selected server and enables the test button only at zero.
 */
package net.ixvarix.myshare;

import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.lifecycle.ViewModelProvider;

import com.google.android.material.button.MaterialButton;
import com.google.android.material.materialswitch.MaterialSwitch;
import com.google.android.material.textfield.TextInputEditText;
import com.google.android.material.textfield.TextInputLayout;

import java.io.File;
import java.util.ArrayList;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import unnamed.BaseActivity;
import unnamed.DeepLinkParser;
import unnamed.TrustCaListener;
import unnamed.ServerFieldWatcher;
import unnamed.ToggleListener;
import unnamed.PreferencesActionListener;
import unnamed.PathTextListener;
import unnamed.ServerTextListener;
import unnamed.PostAction;
import unnamed.CollectionUtils;
import unnamed.ServerSwipeListener;
import unnamed.TextWatcherAdapter;
import unnamed.ConnectionTestCallback;
import unnamed.FieldUpdate;
import unnamed.BoolFieldUpdate;
import unnamed.StateObserver;
import unnamed.ConfirmDialog;
import unnamed.TextChangeCallback;
import unnamed.ServerDeepLinkData;
import unnamed.ServerFieldViews;
import unnamed.ConnectionTester;
import unnamed.SslConfigurator;
import unnamed.ServerPrefsModel;
import unnamed.ThemedAttrs;
import unnamed.AppUtils;

public class PreferencesActivity extends BaseActivity {

    public static final int DEFAULT_INDEX = 0;

    public MaterialSwitch preferExifSwitch, serverPreselectedSwitch;
    public MaterialButton advancedSettingsButton;
    public LinearLayout advancedSettingsContainer;
    public TextInputEditText postDocPathInput;
    public MaterialSwitch tagSuggestionsSwitch;
    public TextInputLayout tagSuggestionsPathLayout;
    public TextInputEditText tagSuggestionsPathInput;
    public MaterialButton testConnectionButton;
    public TextView toolbarTitle;
    public TextView toolbarSubtitle;
    public View toolbarTitleContainer;
    public ServerSelectorButton serverSelector;
    public MaterialButton saveButton;
    public MaterialButton addServerButton;
    public MaterialButton removeServerButton;
    public MaterialButton trustedCasButton;

    /**
     * One section per possible server, so index i here always matches server index i in the model.
     * The bound of five is also used by every loop below and by updateServerButtons.
     */
    public final ServerFieldViews[] serverViews = new ServerFieldViews[5];
    public ServerPrefsModel model;

    public SharedPreferences preferences;
    // True while refreshUi() fills the views from the model
    public boolean updatingUi;

    /**
     * Restored in onCreate from the saved-state key "stateAdvancedSettingsExpanded", written back
     * in onSaveInstanceState, and read by updateAdvancedSettingsVisibility.
     */
    public boolean advancedSettingsExpanded;

    // Number of running connection tests started for the selected server
    public int pendingTests;

    @Override
    public final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_preferences);

        setupRootView(R.id.preferencesRoot, true);

        // A fresh start, with no saved state, always begins collapsed. Only a recreated activity
        // gets back the earlier value.
        advancedSettingsExpanded = savedInstanceState != null && savedInstanceState.getBoolean("stateAdvancedSettingsExpanded", false);

        preferences = getSharedPreferences("net.ixvarix.myshare_preferences", MODE_PRIVATE);
        model = new ViewModelProvider(this).get(ServerPrefsModel.class);

        // Boolean.TRUE.equals treats a missing "initialized" entry (null) as false, so preferences
        // are loaded into the model only when its state does not yet report initialized. A model
        // that already reports it keeps its current values.
        if (!Boolean.TRUE.equals(model.state.get("initialized"))) {
            AppUtils.loadServerPreferences(this, preferences, model);
        }

        // Runs before any view is looked up, so the model changes it makes reach the screen
        // through the refreshUi call near the end of onCreate.
        handleIntent(getIntent());

        View toolbar = findViewById(R.id.appHeader);
        toolbarTitle = toolbar.findViewById(R.id.toolbarTitle);
        toolbarSubtitle = toolbar.findViewById(R.id.toolbarSubtitle);
        toolbarTitleContainer = toolbar.findViewById(R.id.toolbarTitleContainer);
        serverSelector = toolbar.findViewById(R.id.toolbarServerSelector);
        saveButton = toolbar.findViewById(R.id.toolbarBtnEnd);
        trustedCasButton = toolbar.findViewById(R.id.toolbarBtnEndPreEnd);
        addServerButton = toolbar.findViewById(R.id.toolbarBtnStart);
        removeServerButton = toolbar.findViewById(R.id.toolbarBtnStartSecondary);
        findViewById(R.id.btnFavouritesTags).setOnClickListener(new PreferencesActionListener(this, 6));

        LinearLayout sectionsContainer = findViewById(R.id.serverSectionsContainer);
        LayoutInflater inflater = LayoutInflater.from(this);
        // The sections are inflated without attaching them, then added explicitly. Only the first
        // starts visible, and refreshUi later shows just the selected one.
        for (int i = 0; i < 5; i++) {
            View section = inflater.inflate(R.layout.preferences_server_fields,
                                            sectionsContainer,
                                            false);
            if (i > 0) section.setVisibility(View.GONE);

            serverViews[i] = new ServerFieldViews(section);
            sectionsContainer.addView(section);
        }

        preferExifSwitch = findViewById(R.id.preferExifSwitch);
        serverPreselectedSwitch = findViewById(R.id.serverPreselectedSwitch);
        advancedSettingsButton = findViewById(R.id.advancedSettingsButton);
        advancedSettingsContainer = findViewById(R.id.advancedSettingsContainer);
        postDocPathInput = findViewById(R.id.postDocPathInput);
        tagSuggestionsSwitch = findViewById(R.id.tagSuggestionsSwitch);
        tagSuggestionsPathLayout = findViewById(R.id.tagSuggestionsPathLayout);
        tagSuggestionsPathInput = findViewById(R.id.tagSuggestionsPathInput);
        testConnectionButton = findViewById(R.id.btnTestConnection);

        for (ServerFieldViews server : serverViews) {
            CollectionUtils.setupInputs(server.urlInput, server.usernameInput, server.passwordInput);
        }

        CollectionUtils.setupInputs(postDocPathInput, tagSuggestionsPathInput);

        // Each watcher gets its server index i, so an edit in one section is tied to that server
        // only. The username and password watchers share one class and differ only by the last
        // argument: 0 on the username input, 1 on the password input.
        for (int i = 0; i < 5; i++) {
            ServerFieldViews server = serverViews[i];

            addTextChangeCallback(server.urlInput, new ServerTextListener(this, i, server));
            addTextChangeCallback(server.usernameInput, new ServerFieldWatcher(this, i, 0));
            addTextChangeCallback(server.passwordInput, new ServerFieldWatcher(this, i, 1));
        }

        // The three switches share one listener class and are told apart by the number passed: 0
        // for EXIF, 1 for preselected server, 2 for tag suggestions.
        preferExifSwitch.setOnCheckedChangeListener(new ToggleListener(this, 0));
        serverPreselectedSwitch.setOnCheckedChangeListener(new ToggleListener(this, 1));

        if (advancedSettingsButton != null) advancedSettingsButton.setOnClickListener(new PreferencesActionListener(this, 0));
        addTextChangeCallback(postDocPathInput, new PathTextListener(this, 0));
        tagSuggestionsSwitch.setOnCheckedChangeListener(new ToggleListener(this, 2));
        addTextChangeCallback(tagSuggestionsPathInput, new PathTextListener(this, 1));
        if (testConnectionButton != null) testConnectionButton.setOnClickListener(new PreferencesActionListener(this, 1));

        if (serverSelector != null) {
            serverSelector.setOnClickListener(new PreferencesActionListener(this, 7));
            serverSelector.setOnServerSwipeListener(new ServerSwipeListener(this));
        }

        updateToolbarTitle();
        updateServerButtons();
        if (saveButton != null) {
            saveButton.setIconResource(R.drawable.ic_download_24);
            saveButton.setContentDescription(getString(R.string.prefactionSave));
        }

        updateSaveButton();
        refreshUi();
        // Focus is cleared after the fields are filled, which also hides any soft keyboard that
        // was open.
        clearInputFocus();

        getOnBackPressedDispatcher().addCallback(this, new StateObserver(this, 5));

        saveButton.setOnClickListener(new PreferencesActionListener(this, 4));

        if (trustedCasButton != null) {
            trustedCasButton.setIconResource(R.drawable.ic_shield_24);
            trustedCasButton.setContentDescription("Show trusted CAs");
            trustedCasButton.setOnClickListener(new PreferencesActionListener(this, 5));
        }
    }

    /**
     * setIntent makes later getIntent calls return the new intent. Because the views already exist
     * here, refreshUi must run after handleIntent to show the changes.
     */
    @Override
    public final void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        setIntent(intent);
        handleIntent(intent);
        refreshUi();
    }

    @Override
    public final void onResume() {
        super.onResume();
        // The favourites screen saves its lists itself, so they are read back here without
        // counting as a change; a later save of the settings then keeps them.
        ThemedAttrs store = new ThemedAttrs(this, 9);
        for (int i = 0; i < 5; i++) {
            model.state.set(ServerPrefsModel.cacheKey(i), store.getFavouriteTags(i));
        }
    }

    @Override
    public final void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putBoolean("stateAdvancedSettingsExpanded", advancedSettingsExpanded);
    }

    /**
     * A null intent or one without a usable deep link only drops the "serversModifiedByDeepLink"
     * entry from the model state. The server index extra is handled first and still applies when
     * no deep link follows.
     */
    public final void handleIntent(Intent intent) {
        if (intent == null) {
            model.state.remove("serversModifiedByDeepLink");
            return;
        }

        if (intent.hasExtra("extraServerIndex")) {
            int idx = intent.getIntExtra("extraServerIndex", -1);

            // The extra is removed once read, so a later pass over the same intent does not select
            // the server again. A negative index, including the -1 default, is ignored without a
            // message.
            intent.removeExtra("extraServerIndex");
            if (idx >= 0) {
                // A server counts only when it exists and has a non-blank URL. For example, index
                // 2 with a server count of 2 shows the "not found" toast and changes nothing.
                boolean valid = idx >= 0
                                && idx < model.getServerCount()
                                && !model.getUrl(idx).trim().isEmpty();

                if (valid) model.setSelectedServerIndex(idx);
                else Toast.makeText(this, R.string.msgServerSettingsNotFound, Toast.LENGTH_SHORT).show();

            }
        }

        Uri data = intent.getData();

        // The link must be hierarchical with the scheme "myshareapp", compared ignoring case. Any
        // other URI ends the method here.
        if (data == null
            || !data.isHierarchical()
            || !"myshareapp".equalsIgnoreCase(data.getScheme())) {
            model.state.remove("serversModifiedByDeepLink");
            return;
        }

        // Each array slot i holds server i's value for the parameter named in the matching
        // ServerDeepLinkData array. A missing parameter becomes "" and a given one is trimmed.
        DeepLinkParser parser = new DeepLinkParser(6, data);
        String[] urls = new String[5];
        String[] hosts = new String[5];
        String[] credentials = new String[5];
        String[] postDocPaths = new String[5];
        String[] tagSuggestionsPaths = new String[5];
        Boolean[] tagSuggestionsEnabled = new Boolean[5];

        for (int i = 0; i < 5; i++) {
            String url = parser.getParameter(ServerDeepLinkData.URL_PARAMS[i]);
            urls[i] = url != null ? url.trim() : "";
            String host = parser.getParameter(ServerDeepLinkData.HOST_PARAMS[i]);
            hosts[i] = host != null ? host.trim() : "";
            String credential = parser.getParameter(ServerDeepLinkData.CREDENTIAL_PARAMS[i]);
            credentials[i] = credential != null ? credential.trim() : "";
            String postDocPath = parser.getParameter(ServerDeepLinkData.POST_DOC_PATH_PARAMS[i]);
            postDocPaths[i] = postDocPath != null ? postDocPath.trim() : "";
            String[] tagPathParams = ServerDeepLinkData.TAG_SUGGESTIONS_PATH_PARAMS;
            String tagPath = parser.getParameter(tagPathParams[i]);
            tagSuggestionsPaths[i] = tagPath != null ? tagPath.trim() : "";

            // An explicit "no tag suggestions" parameter wins over a given tag path
            if (parser.getParameter(ServerDeepLinkData.NO_TAG_SUGGESTIONS_PARAMS[i]) != null) {
                tagSuggestionsEnabled[i] = Boolean.FALSE;
            } else {
                // The raw path is read again and only a non-blank value turns suggestions on. A
                // path of spaces leaves the slot null, which means "do not change" in the update
                // loop below.
                String givenTagPath = parser.getParameter(tagPathParams[i]);
                if (givenTagPath != null && !givenTagPath.trim().isEmpty()) {
                    tagSuggestionsEnabled[i] = Boolean.TRUE;
                }
            }
        }

        ServerDeepLinkData links = new ServerDeepLinkData(urls, hosts, credentials,
                postDocPaths, tagSuggestionsPaths, tagSuggestionsEnabled);
        int lastModifiedServerIdx = 0;
        int totalServers = 0;

        // totalServers ends as the highest index that has a server, plus one, not the number of
        // such servers. With links for servers 0 and 3 it is 4, so the model grows to four
        // servers.
        for (int i = 0; i < 5; i++) {
            if (links.hasServer(i)) {
                totalServers = i + 1;
            }
        }
        // The server count only ever grows here. A link naming fewer servers than exist removes
        // none.
        if (totalServers > model.getServerCount()) {
            model.setServerCount(totalServers);
        }

        // Walking from 4 down to 0 leaves lastModifiedServerIdx at the lowest linked server. Links
        // for servers 1 and 3 end with 1, and a link for no server leaves it at 0. Each linked
        // server gets its status text cleared and is flagged modified both in the state map and in
        // the model.
        for (int i = 4; i >= 0; i--) {
            if (!links.hasServer(i)) {
                continue;
            }

            model.setStatusText("", i);
            model.state.set(ServerPrefsModel.modifiedFlagKey(i), Boolean.TRUE);
            model.setModified(i, true);
            lastModifiedServerIdx = i;
        }

        ServerSwipeListener serverSwipeListener = new ServerSwipeListener(this);

        // A URL wins over a host: the host is applied only when the URL parameter is empty.
        // Credentials are applied independently of both. The numbers passed are 1 for the URL, 2
        // for the host and 4 for credentials.
        for (int i = 0; i < 5; i++) {
            if (!links.urls[i].isEmpty()) {
                serverSwipeListener.applyUpdate(i, new FieldUpdate(serverSwipeListener, i, links.urls[i], 1));
            } else if (!links.hosts[i].isEmpty()) {
                serverSwipeListener.applyUpdate(i, new FieldUpdate(serverSwipeListener, i, links.hosts[i], 2));
            }
            if (!links.credentials[i].isEmpty()) {
                serverSwipeListener.applyUpdate(i, new FieldUpdate(serverSwipeListener, i, links.credentials[i], 4));
            }
        }

        // This second pass sets tag suggestions first, and only where the slot is non-null. It
        // then sets the post document path (0) and the tag suggestions path (3) when they are
        // non-empty.
        for (int i = 0; i < 5; i ++) {
            if (links.tagSuggestionsEnabled[i] != null) {
                boolean enabled = links.tagSuggestionsEnabled[i];
                serverSwipeListener.applyUpdate(i, new BoolFieldUpdate(serverSwipeListener, i, enabled));
            }
            if (!links.postDocPaths[i].isEmpty()) {
                serverSwipeListener.applyUpdate(i, new FieldUpdate(serverSwipeListener, i, links.postDocPaths[i], 0));
            }
            if (!links.tagSuggestionsPaths[i].isEmpty()) {
                serverSwipeListener.applyUpdate(i, new FieldUpdate(serverSwipeListener, i, links.tagSuggestionsPaths[i], 3));
            }
        }

        model.setSelectedServerIndex(lastModifiedServerIdx);
    }

    /**
     * A null field is ignored. Each call adds another watcher wrapping the callback, so
     * registering twice on one field runs the callback twice per edit.
     */
    public final void addTextChangeCallback(TextInputEditText editText,
                     TextChangeCallback callback) {
        if (editText == null) return;

        TextWatcher watcher = new TextWatcherAdapter(this, callback);

        editText.addTextChangedListener(watcher);
    }

    /**
     * The keyboard is hidden using the window token of whichever view has focus. Focus is then
     * cleared from every server input and both path inputs, skipping any that are null.
     */
    public final void clearInputFocus() {
        View currentFocus = getCurrentFocus();

        if (currentFocus != null) {
            InputMethodManager systemService = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
            if (systemService != null)
                systemService.hideSoftInputFromWindow(currentFocus.getWindowToken(), 0);
        }

        for (ServerFieldViews server : serverViews) {
            if (server == null) continue;
            if (server.urlInput != null) server.urlInput.clearFocus();
            if (server.usernameInput != null) server.usernameInput.clearFocus();
            if (server.passwordInput != null) server.passwordInput.clearFocus();
        }

        if (postDocPathInput != null) postDocPathInput.clearFocus();
        if (tagSuggestionsPathInput != null) tagSuggestionsPathInput.clearFocus();
    }

    /**
     * Each setText here notifies the text watchers added in onCreate. refreshUi makes these calls
     * with updatingUi set to true.
     */
    public final void bindServerFields(int index) {
        ServerFieldViews views = serverViews[index];

        if (views.urlInput != null) views.urlInput.setText(model.getUrl(index));
        if (views.usernameInput != null) views.usernameInput.setText(model.getUsername(index));
        views.passwordInput.setText(model.getPassword(index));

        updateTrustStatus(index);
    }

    /**
     * All five sections are bound, not just the visible one, so hidden sections always hold the
     * model's current values. The shared switches and path fields show only the selected server.
     * The finally block resets updatingUi even if a step throws.
     */
    public final void refreshUi() {
        updatingUi = true;

        try {
            int selected = model.getSelectedServerIndex();

            for (int i = 0; i < serverViews.length; i ++) {
                ServerFieldViews server = serverViews[i];

                boolean visible = i == selected;
                if (server.container != null)
                    server.container.setVisibility(visible ? View.VISIBLE : View.GONE);
                bindServerFields(i);
            }

            preferExifSwitch.setChecked(model.isPreferExif(selected));

            // With a single server the preselected switch is hidden and its checked state is left
            // as it was. With more than one, it is checked only when the preselected server is the
            // selected one.
            boolean hasMultipleServers = model.getServerCount() > 1;
            serverPreselectedSwitch.setVisibility(hasMultipleServers ? View.VISIBLE : View.GONE);
            if (hasMultipleServers) {
                serverPreselectedSwitch.setChecked(model.getPreselectedIndex() == selected);
            }

            String postDocPath = model.getPostDocPath(selected);
            if (postDocPathInput != null) {
                postDocPathInput.setText(postDocPath);
            }

            boolean enabled = model.isTagSuggestionsEnabled(selected);
            if (tagSuggestionsSwitch != null) {
                tagSuggestionsSwitch.setChecked(enabled);
            }

            String tagSuggestionsPath = model.getTagSuggestionsPath(selected);
            if (tagSuggestionsPathInput != null) {
                tagSuggestionsPathInput.setText(tagSuggestionsPath);
            }
            if (tagSuggestionsPathLayout != null) {
                tagSuggestionsPathLayout.setVisibility(enabled ? View.VISIBLE : View.GONE);
            }
            updateAdvancedSettingsVisibility();

            View favouritesTagsButton = findViewById(R.id.btnFavouritesTags);
            if (favouritesTagsButton != null) {
                ArrayList<Integer> modified = (ArrayList<Integer>) model.state.get("serversModifiedByDeepLink");
                // Favourite tags stay enabled unless the selected index appears in the
                // "serversModifiedByDeepLink" list. A missing list enables them.
                favouritesTagsButton.setEnabled(modified == null || !modified.contains(selected));
            }
            updateSaveButton();
            updateToolbarTitle();
            updateServerButtons();

            if (trustedCasButton != null) {
                File store = SslConfigurator.getTrustStoreFile(this);
                // The trusted CA button appears only when a trust store file is returned and
                // exists on disk.
                trustedCasButton.setVisibility(store != null && store.exists() ? View.VISIBLE : View.GONE);
            }

            if (toolbarTitleContainer != null && findViewById(R.id.appHeader) != null) {
                // post queues the action on the UI thread, so it runs after this refresh has
                // returned.
                toolbarTitleContainer.post(new PostAction(12, this));
            }
        } finally {
            updatingUi = false;
        }
    }

    /**
     * A null or empty text is replaced by the "no CAs found" string. The dialog has only an OK
     * button and is shown under the tag "trusted_cas".
     */
    public final void showTrustedCasDialog(int titleRes, CharSequence text) {
        ConfirmDialog.newInstance(getString(titleRes),
                text == null || text.length() == 0 ? getString(R.string.preftextNoCasFound) : text,
                getString(android.R.string.ok), null).show(getSupportFragmentManager(), "trusted_cas");
    }

    /**
     * All server values are read from the model on the calling thread before the background task
     * starts, so the tester works on that snapshot. Every call creates a new single-thread
     * executor and hands it to the tester along with the callback.
     */
    public final void testConnection(int index, boolean interactive) {
        String url = model.getUrl(index);
        String username = model.getUsername(index);
        String password = model.getPassword(index);
        boolean tagSuggestionsEnabled = model.isTagSuggestionsEnabled(index);
        String tagSuggestionsPath = model.getTagSuggestionsPath(index);
        ConnectionTestCallback callback = new ConnectionTestCallback(this, index, interactive);

        // A blank URL only shows a toast, starts no test and leaves pendingTests unchanged.
        if (url.trim().isEmpty()) {
            Toast.makeText(this, R.string.msgEnterUrlFirst, Toast.LENGTH_SHORT).show();
            return;
        }

        // Only tests of the selected server block the test button
        if (index == model.getSelectedServerIndex()) {
            // callback.pending records that this test was counted in pendingTests, and the
            // increment disables the test button through updateTestConnectionButton.
            callback.pending = true;
            pendingTests++;
            updateTestConnectionButton();
        }

        ExecutorService executor = Executors.newSingleThreadExecutor();
        executor.execute(new ConnectionTester(this, url, username, password,
                tagSuggestionsEnabled, tagSuggestionsPath, callback, executor));
    }

    /**
     * Reads the server's status from the state key "serverTrustStatus_" plus the index, and its CA
     * text from trustedCaTexts.
     */
    public final void updateTrustStatus(int i) {
        ServerFieldViews server = serverViews[i];

        Integer result = (Integer) model.state.get("serverTrustStatus_" + i);
        CharSequence ca = model.trustedCaTexts.get(i);

        File store = SslConfigurator.getTrustStoreFile(this);

        // The status icon is hidden unless a trust store file exists, the status is present and
        // non-zero, and CA text exists. For example, status 2 with CA text sets status 2 and makes
        // the end icon open that text. Hiding sets status 0 and removes the click listener.
        boolean hide = store == null || !store.exists() || result == null || result == 0 || ca == null;

        if (hide) {
            server.urlLayout.setTrustStatus(0);
            server.urlLayout.setEndIconOnClickListener(null);
        } else {
            server.urlLayout.setTrustStatus(result);
            server.urlLayout.setEndIconOnClickListener(new TrustCaListener(this, 0, ca));
        }
    }

    public final void updateToolbarTitle() {
        int serverCount = model.getServerCount();
        int selected = model.getSelectedServerIndex();

        // One server shows the fixed single-server title and hides the selector. More servers hide
        // the title and show the selector labelled with the subtitle string formatted with
        // selected + 1, so server index 0 shows 1. The subtitle view is hidden in both cases.
        boolean multiServer = serverCount > 1;
        String subtitle = getString(R.string.preftextServerSubtitle, selected + 1);
        if (toolbarTitle != null) {
            toolbarTitle.setVisibility(multiServer ? View.GONE : View.VISIBLE);
            if (!multiServer) {
                toolbarTitle.setText(R.string.preftextServerSettingsSingle);
            }
        }
        if (toolbarSubtitle != null) toolbarSubtitle.setVisibility(View.GONE);
        if (serverSelector != null) {
            serverSelector.setVisibility(multiServer ? View.VISIBLE : View.GONE);
            if (multiServer) {
                serverSelector.setButtonText(subtitle);
                serverSelector.setContentDescription(getString(R.string.preftextSelectServer));
            }
        }
    }

    /**
     * The container's visibility and the button's icon both follow advancedSettingsExpanded:
     * "less" when expanded, "more" when collapsed.
     */
    public final void updateAdvancedSettingsVisibility() {
        if (advancedSettingsContainer != null) {
            advancedSettingsContainer.setVisibility(advancedSettingsExpanded ? View.VISIBLE : View.GONE);
        }
        if (advancedSettingsButton != null) {
            advancedSettingsButton.setIconResource(advancedSettingsExpanded
                    ? R.drawable.ic_expand_less_24
                    : R.drawable.ic_expand_more_24);
        }
    }

    public final void updateSaveButton() {
        if (saveButton != null && model != null) {
            // Saving is enabled when the model reports changes or the list of changed servers is
            // non-empty. The button stays visible either way, and the test button state is
            // refreshed on the same call.
            boolean enabled = model.hasChanges() || !model.getChangedServers().isEmpty();

            saveButton.setEnabled(enabled);
            saveButton.setVisibility(View.VISIBLE);

            updateTestConnectionButton();
        }
    }

    public final void updateServerButtons() {
        if (addServerButton == null || removeServerButton == null) return;

        int serverCount = model.getServerCount();

        // Adding is offered while there are fewer than five servers. Removing is offered when more
        // than one exists, labelled with the selected server's number, selected + 1. Each call
        // attaches new click listeners in place of the old ones.
        if (serverCount < 5) {
            addServerButton.setVisibility(View.VISIBLE);
            addServerButton.setIconResource(R.drawable.ic_add_24);
            addServerButton.setContentDescription(getString(R.string.preftextAddServer));
            addServerButton.setOnClickListener(new PreferencesActionListener(this, 2));
        } else {
            addServerButton.setVisibility(View.GONE);
        }

        if (serverCount > 1) {
            removeServerButton.setVisibility(View.VISIBLE);
            removeServerButton.setIconResource(R.drawable.ic_delete_outline_24);
            removeServerButton.setContentDescription(getString(R.string.preftextRemoveServer, model.getSelectedServerIndex() + 1));
            removeServerButton.setOnClickListener(new PreferencesActionListener(this, 3));
        }
        else {
            removeServerButton.setVisibility(View.GONE);
        }
    }

    public final void updateTestConnectionButton() {
        if (testConnectionButton == null) return;

        // The button is enabled only when no counted test of the selected server is still running.
        testConnectionButton.setEnabled(pendingTests == 0);
    }

}
