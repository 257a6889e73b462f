/*
 * Lets the user build a slash-separated tag path, searches matching tags on the chosen server as
 * they type, and returns the tag and server index as the activity result. Each text change
 * refreshes the save button and starts a search through searchController. The controller's
 * listener writes loading and error flags into searchState and fills tagAdapter, and then
 * updateSearchViews redraws. Picking a suggestion appends it as a new path segment and searches
 * again. Back and the toolbar start button ask before discarding text that differs from
 * initialTagText, and onDestroy stops the search machinery.
 */
package net.ixvarix.myshare;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import androidx.activity.OnBackPressedCallback;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.button.MaterialButton;
import com.google.android.material.dialog.MaterialAlertDialogBuilder;
import com.google.android.material.progressindicator.LinearProgressIndicator;
import com.google.android.material.textfield.TextInputEditText;
import com.google.android.material.textfield.TextInputLayout;

import java.util.ArrayList;
import java.util.concurrent.ExecutorService;

import unnamed.BaseActivity;
import unnamed.FieldWatcher;
import unnamed.ThemedAttrs;
import unnamed.SearchState;
import unnamed.TagSearchAdapter;
import unnamed.TagSearchController;
import unnamed.CollectionUtils;

public class NewTagActivity extends BaseActivity {

    public static final int UNSET_INDEX = 0;

    public TextInputLayout tagInputLayout;
    public TextInputEditText tagInput;

    public TextView searchEmptyState;

    public TextView searchErrorState;

    public RecyclerView searchTagList;


    public LinearProgressIndicator searchLoadingIndicator;

    public TagSearchAdapter tagAdapter;

    public MaterialButton saveButton;
    public ThemedAttrs serverStore;
    public int selectedServerIndex;
    public TagSearchController searchController;
    public final SearchState searchState = new SearchState();

    public String initialTagText = "";

    @Override
    public final void onCreate(Bundle savedInstanceState) {
        // The server store is built and loaded before anything else, because the index clamp below
        // reads its entries.
        serverStore = new ThemedAttrs(this, 9);
        serverStore.reloadServers();

        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_new_tag);
        setupRootView(R.id.newTagRoot, true);

        // Without the extra, or without an intent, the store's active index is used.
        int requestedIndex = getIntent() != null
                ? getIntent().getIntExtra("extraServerIndex", serverStore.findActiveIndex())
                : serverStore.findActiveIndex();

        // Clamps to a valid entry: with 3 entries a requested 7 becomes min(7, 2) = 2, while a
        // negative index or an empty list gives 0.
        selectedServerIndex = serverStore != null && ((ArrayList<?>) serverStore.entries).size() != 0 && requestedIndex >= UNSET_INDEX
                ? Math.min(requestedIndex, ((ArrayList<?>) serverStore.entries).size() - 1)
                : 0;

        // A missing or empty extra falls back to "/" below, so the field starts at the root.
        initialTagText = getIntent() != null ? getIntent().getStringExtra("extraInitialTagText") : null;

        if (initialTagText == null || initialTagText.isEmpty()) {
            initialTagText = "/";
        }

        tagInputLayout = findViewById(R.id.tagInputLayout);
        tagInput = findViewById(R.id.tagInput);
        searchEmptyState = findViewById(R.id.searchEmptyState);
        searchErrorState = findViewById(R.id.searchErrorState);
        searchTagList = findViewById(R.id.searchTagList);
        searchLoadingIndicator = findViewById(R.id.searchLoadingIndicator);
        CollectionUtils.setupInputs(tagInput);
        // Keeps everything up to and including the last slash and appends the picked tag plus "/":
        // "/music/ro" and "rock" give "/music/rock/", and text with no slash gives "/rock/". The
        // cursor moves to the end, the error flag is cleared, and a new search runs for the new
        // text length.
        tagAdapter = new TagSearchAdapter(new ArrayList<>(), tag -> {
            String nextValue = tagInput.getText() != null ? tagInput.getText().toString() : "";
            int lastSlash = nextValue.lastIndexOf('/');
            String base = lastSlash >= 0 ? nextValue.substring(0, lastSlash + 1) : "/";
            tagInput.setText(base + tag + "/");
            tagInput.setSelection(tagInput.getText().length());
            searchState.hasError = false;
            searchController.search(tagInput.getText().length(), false);
        });
        searchTagList.setLayoutManager(new LinearLayoutManager(this));
        searchTagList.setAdapter(tagAdapter);

        // The controller is bound to the server index chosen above, which later resumes do not
        // recompute.
        searchController = new TagSearchController(
                this,
                serverStore,
                selectedServerIndex,
                new TagSearchController.Listener() {
                    @Override
                    public void onTagSearchStart() {
                        searchState.isLoading = true;
                        updateSearchViews();
                    }

                    @Override
                    public void onTagSearchComplete(ArrayList<String> results, boolean traversed) {
                        searchState.isLoading = false;
                        searchState.hasError = false;
                        tagAdapter.setItems(results);
                        updateSearchViews();
                    }

                    @Override
                    public void onTagSearchError(String message, boolean connectionError) {
                        searchState.isLoading = false;
                        searchState.hasError = true;
                        updateSearchViews();
                    }
                });

        if (tagInput != null) {
            // The watcher is added before the initial text is set, so that setText also triggers
            // it.
            tagInput.addTextChangedListener(new FieldWatcher(() -> { updateSaveButton(); searchController.search(true); }));
        }

        // Only on a fresh start; after recreation the field keeps the text the framework restored.
        if (tagInput != null && savedInstanceState == null) {
            tagInput.setText(initialTagText);
            if (tagInput.getText() != null) {
                tagInput.setSelection(tagInput.getText().length());
            }
        }

        if (tagInput != null) {
            tagInput.requestFocus();
        }

        updateSearchViews();

        View headerRoot = findViewById(R.id.appHeader);
        if (headerRoot != null) {
            TextView title = headerRoot.findViewById(R.id.toolbarTitle);
            if(title != null) {
                title.setText(R.string.textAddNewTag);
            }

            MaterialButton startButton = headerRoot.findViewById(R.id.toolbarBtnStart);
            if (startButton != null) {
                startButton.setVisibility(View.VISIBLE);
                startButton.setIconResource(R.drawable.ic_arrow_back_24);
                // Behaves like the back callback below: it asks before discarding, and finishes
                // directly when nothing changed.
                startButton.setOnClickListener((view) -> {
                    if (!getTagText().equals(initialTagText)) {
                        showDiscardDialog();
                        return;
                    }

                    finish();
                });
            }

            saveButton = headerRoot.findViewById(R.id.toolbarBtnEnd);
            if (saveButton != null) {
                saveButton.setVisibility(View.VISIBLE);
                saveButton.setIconResource(R.drawable.ic_check_lg);
                saveButton.setContentDescription(getString(R.string.textAddTag));
                // An empty text finishes without setting a result. updateSaveButton also keeps the
                // button disabled for "/" or unchanged text.
                saveButton.setOnClickListener((view) -> {
                    if (!getTagText().isEmpty()) {
                        Intent result = new Intent();
                        result.putExtra(Constants.EXTRA_SPECIAL_TAG, getTagText());
                        result.putExtra("extraServerIndex", selectedServerIndex);
                        setResult(RESULT_OK, result);
                    }
                    finish();
                });

                // Sets the initial enabled state, since the watcher only reacts to later changes.
                updateSaveButton();
            }
        }

        getOnBackPressedDispatcher().addCallback(this, new OnBackPressedCallback(true) {
            @Override
            public void handleOnBackPressed() {
                if (!getTagText().equals(initialTagText)) {
                    showDiscardDialog();
                    return;
                }

                // The callback disables itself before re-dispatching, so the dispatcher falls
                // through to the default back handling instead of calling this callback again.
                setEnabled(false);
                getOnBackPressedDispatcher().onBackPressed();
            }
        });

        if (tagInput != null) {
            // On losing focus the text gets a leading and a trailing slash: "music/rock" becomes
            // "/music/rock/". Empty text is left alone.
            tagInput.setOnFocusChangeListener((v, hasFocus) -> {
                if (!hasFocus) {
                    String value = getTagText();
                    if (value.isEmpty()) {
                        return;
                    }
                    if (!value.startsWith("/")) {
                        value = "/" + value;
                    }
                    if (!value.endsWith("/")) {
                        value = value + "/";
                    }
                    // The text is only rewritten when normalizing changed it, which avoids an
                    // extra change event and search.
                    if (tagInput.getText() != null && !tagInput.getText().toString().equals(value)) {
                        tagInput.setText(value);
                        tagInput.setSelection(value.length());
                    }
                }
            });
        }
    }

    @Override
    public final void onDestroy() {
        // Cancels the running search, stops and drops the executor, and clears pending handler
        // messages, so no result callback touches views of a destroyed activity.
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

    @Override
    public final void onResume() {
        super.onResume();
        if (serverStore != null) {
            // The server list is reloaded on every resume, but selectedServerIndex and the
            // controller's index are not recalculated.
            serverStore.reloadServers();
        }
    }

    public final String getTagText() {
        // Never returns null; an absent field or text yields "".
        return tagInput != null && tagInput.getText() != null ? tagInput.getText().toString() : "";
    }

    public final void showDiscardDialog() {
        new MaterialAlertDialogBuilder(this)
                .setTitle(R.string.tagDiscardChangesTitle)
                .setMessage(R.string.preftextDiscardChangesMessage)
                .setPositiveButton(R.string.preftextDiscard, (dialogInterface, id) -> {
                    // Do not save any data and close the activity.
                    finish();
                })
                .setNegativeButton(R.string.textCancel, null)
                .show();
    }


    public final void updateSaveButton() {
        if (saveButton == null) {
            return;
        }

        final String tagText = getTagText();
        // For example, text "/" is invalid. If initialTagText is "/" and the text is "/a/", the
        // text is valid and changed, so the button is enabled.
        final boolean isValid = !tagText.isEmpty() && !tagText.equals("/");
        final boolean isUnchanged = getTagText().equals(initialTagText);

        saveButton.setEnabled(isValid && !isUnchanged);
    }

    public final void updateSearchViews() {
        if (searchTagList == null || searchEmptyState == null) {
            return;
        }

        // A null adapter counts as having no results.
        boolean hasResults = tagAdapter != null && tagAdapter.items.size() > 0;

        final boolean isLoading = searchState.isLoading;
        final boolean hasError = searchState.hasError;
        // The empty message shows only when nothing is loading, there is no error, no results are
        // pending and the adapter is empty.
        final boolean hasEmpty = !isLoading && !hasError && !searchState.hasPendingResults && !hasResults;

        if (searchLoadingIndicator != null) {
            searchLoadingIndicator.setVisibility(isLoading ? View.VISIBLE : View.GONE);
        }

        // While loading with earlier results, both the progress bar and the old list stay visible.
        searchTagList.setVisibility(hasError || !hasResults ? View.GONE : View.VISIBLE);

        searchEmptyState.setVisibility(hasEmpty ? View.VISIBLE : View.GONE);

        if (searchErrorState != null) {
            searchErrorState.setVisibility(hasError ? View.VISIBLE : View.GONE);
        }
    }
}
