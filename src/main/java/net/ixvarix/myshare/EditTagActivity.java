/*
 * Edits one tag's path, custom name and preselected flag, starting from values passed in the
 * launching intent, or from defaults when none are passed. Those starting values are kept as a
 * baseline, and the save button is enabled only while the inputs differ from it and the path is
 * not blank. The screen also hosts a search result list: a TagSearchController built for the
 * chosen server feeds it, and updateSearchViews shows the loading, results, empty or error section
 * from searchState and the adapter's items. onDestroy stops the controller's executor and drops
 * its pending handler work.
 */
package net.ixvarix.myshare;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.button.MaterialButton;
import com.google.android.material.materialswitch.MaterialSwitch;
import com.google.android.material.progressindicator.LinearProgressIndicator;
import com.google.android.material.textfield.TextInputEditText;

import java.util.ArrayList;
import java.util.concurrent.ExecutorService;

import unnamed.BackPressHandler;
import unnamed.BaseActivity;
import unnamed.CheckedChangeListener;
import unnamed.ClickHandler;
import unnamed.FieldWatcher;
import unnamed.FocusListener;
import unnamed.ItemClickListener;
import unnamed.ThemedAttrs;
import unnamed.SearchState;
import unnamed.TagEditCallback;
import unnamed.TagSearchAdapter;
import unnamed.TagSearchController;
import unnamed.CollectionUtils;

public class EditTagActivity extends BaseActivity {
    public static final int DEFAULT_INDEX = 0;

    public TextInputEditText pathInput;
    public TextInputEditText customNameInput;
    public MaterialSwitch preselectedSwitch;
    public MaterialButton saveButton;
    public TextView titleView;
    public MaterialButton startButton;

    // Search UI
    public View searchContainer;
    public RecyclerView searchList;
    public LinearProgressIndicator loadingIndicator;
    public View emptyState;
    public View errorState;

    /**
     * Read from the "extraServerIndex" extra, falling back to serverConfig.findActiveIndex(); the
     * search controller is built with this value.
     */
    public int serverIndex;

    public ThemedAttrs serverConfig;

    public TagSearchAdapter tagAdapter;
    public TagSearchController searchController;

    /**
     * -1 marks a new tag: the title becomes textNewTag and a missing path defaults to "/".
     */
    public int tagIndex;
    /**
     * These baseline values are what hasChanges compares the live inputs against.
     */
    public String originalValue = "";
    public String originalLabel = "";
    public boolean originalSelected = false;

    public final SearchState searchState = new SearchState();

    // -------------------------------------------------------------------------
    //  Lifecycle
    // -------------------------------------------------------------------------

    @Override
    public final void onCreate(Bundle savedInstanceState)
    {
        (serverConfig = new ThemedAttrs(this, 9)).reloadServers();
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_edit_tag);
        setupRootView(R.id.editTagRoot, true);

        serverIndex = getIntent() != null
                ? getIntent().getIntExtra("extraServerIndex", serverConfig.findActiveIndex())
                : serverConfig.findActiveIndex();

        // Header
        View headerRoot = findViewById(R.id.appHeader);
        titleView   = headerRoot.findViewById(R.id.toolbarTitle);
        startButton = headerRoot.findViewById(R.id.toolbarBtnStart);
        saveButton  = headerRoot.findViewById(R.id.toolbarBtnEnd);

        // Inputs
        pathInput           = findViewById(R.id.tagPathInput);
        customNameInput     = findViewById(R.id.tagCustomNameInput);
        preselectedSwitch   = findViewById(R.id.tagPreselectedSwitch);

        CollectionUtils.setupInputs(pathInput);
        pathInput.addTextChangedListener(new FieldWatcher(1, new TagEditCallback(this)));
        customNameInput.addTextChangedListener(new FieldWatcher(0, this));
        preselectedSwitch.setOnCheckedChangeListener(new CheckedChangeListener(this, 1));

        // Search UI
        searchContainer = findViewById(R.id.searchContainer);
        searchList      = findViewById(R.id.searchTagList);
        loadingIndicator = findViewById(R.id.searchLoadingIndicator);
        emptyState      = findViewById(R.id.searchEmptyState);
        errorState      = findViewById(R.id.searchErrorState);

        tagAdapter = new TagSearchAdapter(new ArrayList<>(), new ItemClickListener(1, this));
        searchList.setLayoutManager(new LinearLayoutManager(this));
        searchList.setAdapter(tagAdapter);

        searchController = new TagSearchController(this, serverConfig, serverIndex, new TagEditCallback(this));

        // Load tag data from intent
        Intent intent = getIntent();
        // Stays -1 when there is no intent, and the inputs then keep their empty text.
        tagIndex = -1;
        if (intent != null) {
            tagIndex        = intent.getIntExtra("extraTagIndex", -1);
            originalValue   = intent.getStringExtra("extraTagValue");
            originalLabel   = intent.getStringExtra("extraTagLabel");
            originalSelected = intent.getBooleanExtra("extraTagSelected", false);

            // A missing or empty path becomes "/" for a new tag and "" for an existing one, so a
            // new tag opens with "/" as both its text and its baseline.
            if (originalValue == null || originalValue.isEmpty()) {
                originalValue = (tagIndex == -1) ? "/" : "";
            }
            if (originalLabel == null) {
                originalLabel = "";
            }

            // The text watchers and the switch listener are attached above, so these calls already
            // reach them.
            pathInput.setText(originalValue);
            customNameInput.setText(originalLabel);
            preselectedSwitch.setChecked(originalSelected);
        }

        if (titleView != null) {
            titleView.setText(tagIndex == -1
                    ? R.string.textNewTag : R.string.editTag);
        }

        if (startButton != null) {
            startButton.setVisibility(View.VISIBLE);
            startButton.setIconResource(R.drawable.ic_arrow_back_24);
            startButton.setOnClickListener(new ClickHandler(this, 0));
        }

        if (saveButton != null) {
            saveButton.setIconResource(R.drawable.ic_check_lg);
            saveButton.setOnClickListener(new ClickHandler(this, 1));
        }

        // The inputs now match the baseline, so hasChanges is false and save starts disabled.
        updateSaveButton();
        getOnBackPressedDispatcher().addCallback(this, new BackPressHandler(this, 0));
        if (pathInput != null) {
            pathInput.setOnFocusChangeListener(new FocusListener(2, this));
        }
    }

    /**
     * shutdownNow interrupts running search tasks, and removeCallbacksAndMessages(null) clears
     * every pending post, so no queued result reaches the destroyed views.
     */
    @Override
    public final void onDestroy() {
        if (searchController != null) {
            searchController.cancelSearch();
            ExecutorService executor = searchController.executor;
            if (executor != null) {
                executor.shutdownNow();
                searchController.executor = null;
            }
            searchController.handler.removeCallbacksAndMessages(null);
        }
        super.onDestroy();
    }

    // -------------------------------------------------------------------------
    //  Dirty / save state
    // -------------------------------------------------------------------------

    public final boolean hasChanges() {
        // Compares raw, untrimmed text, so adding a trailing space to "/docs" counts as a change.
        return !textOf(pathInput).equals(originalValue)
                || !textOf(customNameInput).equals(originalLabel)
                || (preselectedSwitch.isChecked() != originalSelected);
    }

    public final void updateSaveButton() {
        if (saveButton == null) return;
        boolean hasChanges = hasChanges();
        // Trimmed here, so a path of "   " keeps save disabled even though it differs from the
        // baseline.
        boolean hasPath    = !textOf(pathInput).trim().isEmpty();
        saveButton.setVisibility(View.VISIBLE);
        saveButton.setEnabled(hasChanges && hasPath);
    }

    // -------------------------------------------------------------------------
    //  Search UI state
    // -------------------------------------------------------------------------

    public final void updateSearchViews() {
        boolean hasResults = !tagAdapter.items.isEmpty();
        boolean loading    = searchState.isLoading;
        boolean error      = searchState.hasError;
        // The empty state shows only when nothing else applies.
        boolean empty      = !searchState.isEmpty
                && !loading && !hasResults && !error;

        // The container is hidden only when none of the four sections applies. If loading and
        // results hold together, the indicator and the list both show.
        searchContainer.setVisibility(loading || hasResults || error || empty
                ? View.VISIBLE : View.GONE);
        loadingIndicator.setVisibility(loading ? View.VISIBLE : View.GONE);
        // An error hides the list even when the adapter still holds items.
        searchList.setVisibility(hasResults && !error ? View.VISIBLE : View.GONE);
        emptyState.setVisibility(empty ? View.VISIBLE : View.GONE);
        errorState.setVisibility(error ? View.VISIBLE : View.GONE);
    }

    // -------------------------------------------------------------------------
    //  Helpers
    // -------------------------------------------------------------------------

    public static String textOf(TextInputEditText edit) {
        // Returns "" for a missing view or null Editable, so hasChanges and updateSaveButton can
        // call equals and trim without null checks.
        if (edit == null || edit.getText() == null) return "";
        return edit.getText().toString();
    }
}
