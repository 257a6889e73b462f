/*
 * Shows and edits the favourite tags of one server. For the chosen server, tags are copied from
 * ServerPrefsModel into the activity-scoped FavouritesTagsViewModel, and savedTags keeps a second
 * copy as the unchanged baseline. handleIntent picks the server index, clamped to the server
 * count, then either reloads the tags or, for the same server with a non-empty model list, keeps
 * that list and only rebuilds the baseline. refreshList makes the activity, adapter and model
 * share one list, and updateHeaderMode switches to the contextual header while any tag is
 * selected. The download button stays enabled only while the list differs from savedTags.
 */
package net.ixvarix.myshare;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import androidx.activity.result.ActivityResultLauncher;
import androidx.activity.result.contract.ActivityResultContracts;
import androidx.lifecycle.ViewModelProvider;
import androidx.recyclerview.widget.ItemTouchHelper;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.button.MaterialButton;
import com.google.android.material.dialog.MaterialAlertDialogBuilder;

import java.util.ArrayList;
import java.util.List;

import unnamed.AppUtils;
import unnamed.BackPressHandler;
import unnamed.ClickAction;
import unnamed.BaseActivity;
import unnamed.FavouritesClickListener;
import unnamed.FavouritesTagsViewModel;
import unnamed.ItemTouchCallback;
import unnamed.Logger;
import unnamed.ServerPrefsModel;
import unnamed.ResultCallback;
import unnamed.TagItem;
import unnamed.TagListAdapter;

public class FavouritesTagsActivity extends BaseActivity {
    public static final int DEFAULT_INDEX = 0;

    public final ActivityResultLauncher filePickerLauncher;
    {
        // Registered in an instance initializer so the launcher exists before the activity starts,
        // as registerForActivityResult requires; results go to a ResultCallback bound to this
        // activity.
        filePickerLauncher = registerForActivityResult(new ActivityResultContracts.StartActivityForResult(), new ResultCallback(this));
    }

    /**
     * After refreshList this is the same list object as favouritesModel.tags and the adapter's
     * items, so a change through any of them is seen by all.
     */
    public List tags = new ArrayList();
    public TagListAdapter tagListAdapter;
    public ItemTouchHelper itemTouchHelper;

    public ServerPrefsModel serverTagsModel;
    public FavouritesTagsViewModel favouritesModel;

    public TextView contextualTitle;
    public MaterialButton contextualSecondaryButton;
    public MaterialButton contextualEndSecondaryButton;
    public MaterialButton contextualEndTertiaryButton;
    public MaterialButton contextualStartButton;

    public MaterialButton headerSecondaryButton;

    public MaterialButton headerEndButton;

    public RecyclerView tagsList;
    public MaterialButton headerStartButton;

    public TextView headerTitle;

    public TextView emptyState;

    // Snapshot of the loaded tags, compared against the current list to detect changes.
    public ArrayList savedTags = new ArrayList();

    @Override
    public final void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_favourites_tags);

        // ViewModelProvider scopes both models to this activity, so their data survives recreation
        // such as rotation.
        serverTagsModel = new ViewModelProvider(this).get(ServerPrefsModel.class);

        // Ensure ServerPrefsModel has loaded servers before we read from it.
        if (!Boolean.TRUE.equals(serverTagsModel.state.get("initialized"))) {
            // Boolean.TRUE.equals treats a missing "initialized" entry like false, so servers are
            // loaded from shared preferences on first use.
            AppUtils.loadServerPreferences(this, getSharedPreferences("net.ixvarix.myshare_preferences", 0), serverTagsModel);
        }

        favouritesModel = new ViewModelProvider(this).get(FavouritesTagsViewModel.class);

        setupRootView(R.id.favouritesTagsRoot, true);

        View headerRoot = findViewById(R.id.appHeader);
        if (headerRoot != null) {
            headerTitle = headerRoot.findViewById(R.id.toolbarTitle);
            headerStartButton = headerRoot.findViewById(R.id.toolbarBtnStart);
            headerSecondaryButton = headerRoot.findViewById(R.id.toolbarBtnStartSecondary);
            headerEndButton = headerRoot.findViewById(R.id.toolbarBtnEnd);
        }
        View contextualHeaderRoot = findViewById(R.id.appHeaderContextual);
        if (contextualHeaderRoot != null) {
            contextualTitle = contextualHeaderRoot.findViewById(R.id.toolbarTitle);
            contextualStartButton = contextualHeaderRoot.findViewById(R.id.toolbarBtnStart);
            contextualSecondaryButton = contextualHeaderRoot.findViewById(R.id.toolbarBtnStartSecondary);
            contextualEndSecondaryButton = contextualHeaderRoot.findViewById(R.id.toolbarBtnEndSecondary);
            contextualEndTertiaryButton = contextualHeaderRoot.findViewById(R.id.toolbarBtnEndTertiary);
        }

        tagsList = findViewById(R.id.favouritesTagsList);
        emptyState = findViewById(R.id.favouritesTagsEmptyState);

        if (headerTitle != null) {
            headerTitle.setText(R.string.favouritesTags);
        }

        if (headerStartButton != null) {
            headerStartButton.setVisibility(View.VISIBLE);
            headerStartButton.setIconResource(R.drawable.ic_arrow_back_24);
            headerStartButton.setOnClickListener(new FavouritesClickListener(this, 0));
        }

        // Hides the normal header's extra end buttons and its start-secondary button.
        // headerSecondaryButton is that same start-secondary view, so the block below must keep
        // running after this one to show it again.
        View normalHeaderRoot = findViewById(R.id.appHeader);
        if (normalHeaderRoot != null) {
            View toolbarBtnEndSingle = normalHeaderRoot.findViewById(R.id.toolbarBtnEnd);
            if (toolbarBtnEndSingle != null) {
                toolbarBtnEndSingle.setVisibility(View.GONE);
            }
            View toolbarBtnEndPrimarySecondary = normalHeaderRoot.findViewById(R.id.toolbarBtnEndPrimarySecondary);
            if (toolbarBtnEndPrimarySecondary != null) {
                toolbarBtnEndPrimarySecondary.setVisibility(View.GONE);
            }
            View toolbarBtnEndTertiary = normalHeaderRoot.findViewById(R.id.toolbarBtnEndTertiary);
            if (toolbarBtnEndTertiary != null) {
                toolbarBtnEndTertiary.setVisibility(View.GONE);
            }
            View toolbarBtnStartSecondary = normalHeaderRoot.findViewById(R.id.toolbarBtnStartSecondary);
            if (toolbarBtnStartSecondary != null) {
                toolbarBtnStartSecondary.setVisibility(View.GONE);
            }
        }
        if (headerSecondaryButton != null) {
            headerSecondaryButton.setVisibility(View.VISIBLE);
            headerSecondaryButton.setIconResource(R.drawable.ic_add_24);
            headerSecondaryButton.setOnClickListener(new FavouritesClickListener(this, 1));
        }
        if (headerEndButton != null) {
            headerEndButton.setIconResource(R.drawable.ic_download_24);
            headerEndButton.setOnClickListener(new FavouritesClickListener(this, 2));
            // At this point savedTags and tags are both empty and equal, so the button starts
            // disabled until handleIntent recomputes it.
            updateSaveButton();
        }

        View ctxToolbar = findViewById(R.id.appHeaderContextual);
        if (ctxToolbar != null) {
            View spacer = ctxToolbar.findViewById(R.id.toolbar);
            if (spacer != null) {
                spacer.setVisibility(View.GONE);
            }
        }
        if (contextualStartButton != null) {
            contextualStartButton.setVisibility(View.VISIBLE);
            contextualStartButton.setIconResource(R.drawable.ic_close_24);
            contextualStartButton.setOnClickListener(new FavouritesClickListener(this, 3));
        }
        if (contextualSecondaryButton != null) {
            contextualSecondaryButton.setIconResource(R.drawable.ic_select_all_24);
            contextualSecondaryButton.setOnClickListener(new FavouritesClickListener(this, 4));
        }
        if (contextualEndSecondaryButton != null) {
            contextualEndSecondaryButton.setIconResource(R.drawable.ic_delete_outline_24);
            contextualEndSecondaryButton.setOnClickListener(new FavouritesClickListener(this, 5));
        }
        if (contextualEndTertiaryButton != null) {
            contextualEndTertiaryButton.setIconResource(R.drawable.ic_edit_outline_24);
            contextualEndTertiaryButton.setOnClickListener(new FavouritesClickListener(this, 6));
        }

        // Starts with an empty list; refreshList later swaps in the model's list.
        tagListAdapter = new TagListAdapter(new ArrayList());
        tagListAdapter.onTagClick = new ClickAction(8, this);
        tagListAdapter.onTagToggle = new ResultCallback(this);

        tagsList.setLayoutManager(new LinearLayoutManager(this));
        tagsList.setAdapter(tagListAdapter);

        itemTouchHelper = new ItemTouchHelper(new ItemTouchCallback(this));

        // Attach the touch helper to the list.
        itemTouchHelper.attachToRecyclerView(tagsList);

        getOnBackPressedDispatcher().addCallback(this, new BackPressHandler(this, 1));

        // Runs last because it calls refreshList and updateHeaderMode, which need the adapter and
        // header views set above.
        handleIntent(getIntent());
    }

    @Override
    public final void onNewIntent(Intent intent)
    {
        super.onNewIntent(intent);
        // Stored so later getIntent calls return this newer intent.
        setIntent(intent);
        handleIntent(intent);
    }

    // -------------------------------------------------------------------------
    //  Selection / contextual mode
    // -------------------------------------------------------------------------

    public final void commitSelection() {
        for (Object tag : tags) {
            if (tag != null) ((TagItem) tag).selected = false;
        }
        if (tagListAdapter != null) {
            tagListAdapter.items = tags;
            tagListAdapter.notifyDataSetChanged();
        }
        favouritesModel.save();
        updateHeaderMode();
    }

    /**
     * Null entries are skipped, so they never count as selected.
     */
    public final int countSelected() {
        int count = 0;
        for (Object obj : tags) {
            if (obj != null && ((TagItem) obj).selected) count++;
        }
        return count;
    }

    // -------------------------------------------------------------------------
    //  Intent handling
    // -------------------------------------------------------------------------

    public final void handleIntent(Intent intent) {
        // An "extraServerIndex" extra overrides the model's preselected index.
        int index = serverTagsModel.getPreselectedIndex();
        if (intent != null) {
            index = intent.getIntExtra("extraServerIndex", index);
        }

        int serverCount = serverTagsModel.getServerCount();
        // With 3 servers, an index of 5 becomes 2 and -1 becomes 0; with no servers, the index is
        // 0. The early return below is reached only if getServerCount reports a negative number,
        // and it leaves the list unloaded.
        int clampedIndex = 0;
        if (serverCount != 0) {
            int max = serverCount - 1;
            if (max < 0) {
                Logger.log("0 > " + max);
                return;
            }
            clampedIndex = Math.min(max, Math.max(index, 0));
        }

        int prevIndex = favouritesModel.getServerIndex();

        // When the server changed, the new index is stored first, so reloadTags reads that
        // server's favourites.
        if (prevIndex != clampedIndex) {
            favouritesModel.store.set("serverIndex", clampedIndex);
            reloadTags();
            return;
        }

        // For the same server, an empty model list is reloaded; otherwise the model's list is kept
        // as is and only the baseline is rebuilt.
        if (favouritesModel.tags.isEmpty()) {
            reloadTags();
        } else {
            // The model's list may hold edits, so the snapshot is taken from the saved favourites.
            savedTags = new ArrayList();
            Object serverTagsObj = serverTagsModel.getFavouriteTags(clampedIndex);
            // A value that is not a List yields an empty snapshot.
            for (Object obj : serverTagsObj instanceof List ? (List) serverTagsObj : new ArrayList()) {
                if (obj != null) savedTags.add(TagItem.copyOf((TagItem) obj));
            }
            refreshList();
            updateSaveButton();
        }
    }

    /**
     * Rebuilds the model list from the saved favourites. Each copy gets kind 1 and starts
     * unselected, then is marked selected if its value is in the store's "selectedTagValues". For
     * example, with stored values ["a"] and tags a and b, only a is selected.
     */
    public final void reloadTags() {
        ArrayList fresh = new ArrayList();
        int serverIndex = favouritesModel.getServerIndex();

        Object serverTagsObj = serverTagsModel.getFavouriteTags(serverIndex);
        List serverTags = serverTagsObj instanceof List ? (List) serverTagsObj : new ArrayList();
        for (Object obj : serverTags) {
            if (obj == null) continue;
            TagItem copy = TagItem.copyOf((TagItem) obj);
            // copyOf may yield null, and such entries are dropped.
            if (copy == null) continue;
            copy.kind = 1;
            copy.selected = false;
            fresh.add(copy);
        }

        // fresh becomes the model list itself, so the selection flags set below also land in
        // fresh.
        favouritesModel.tags = fresh;
        ArrayList preApplied = (ArrayList) favouritesModel.store.get("selectedTagValues");
        if (!favouritesModel.tags.isEmpty()) {
            for (Object obj : favouritesModel.tags) {
                if (obj != null) {
                    ((TagItem) obj).selected = preApplied != null
                        && preApplied.contains(((TagItem) obj).value);
                }
            }
        }

        // Taken after the stored selection is applied, so the baseline holds the same selected
        // flags as the list and save starts disabled.
        savedTags = new ArrayList();
        for (Object obj : fresh) {
            savedTags.add(TagItem.copyOf((TagItem) obj));
        }

        refreshList();
        updateSaveButton();
    }

    // -------------------------------------------------------------------------
    //  Discard dialog
    // -------------------------------------------------------------------------

    public final void showDiscardDialog() {
        // Discard uses the same action code 0 as the header back button. Cancel passes no
        // listener, so it only closes the dialog.
        FavouritesClickListener listener = new FavouritesClickListener(this, 0);
        new MaterialAlertDialogBuilder(this)
                .setTitle(R.string.tagDiscardChangesTitle)
                .setMessage(R.string.preftextDiscardChangesMessage)
                .setPositiveButton(R.string.preftextDiscard, listener)
                .setNegativeButton(R.string.textCancel, null)
                .show();
    }

    // -------------------------------------------------------------------------
    //  Header update
    // -------------------------------------------------------------------------

    public final void updateSaveButton() {
        if (headerEndButton == null) return;
        // List.equals compares the tags in order using TagItem.equals, so reordering without any
        // other edit still enables the button.
        boolean hasChanges = !savedTags.equals(tags);
        headerEndButton.setVisibility(View.VISIBLE);
        headerEndButton.setEnabled(hasChanges);
    }

    /**
     * Any selection swaps the normal header for the contextual one. Select-all is hidden once
     * every tag is selected, edit shows only for exactly one selection, and delete shows whenever
     * the contextual header is shown. With 3 tags all selected, only delete and close remain.
     */
    public final void updateHeaderMode() {
        int selectedCount = countSelected();
        boolean contextual = selectedCount > 0;

        View appHeader = findViewById(R.id.appHeader);
        View appHeaderCtx = findViewById(R.id.appHeaderContextual);
        if (appHeader != null)    appHeader.setVisibility(contextual ? View.GONE : View.VISIBLE);
        if (appHeaderCtx != null) appHeaderCtx.setVisibility(contextual ? View.VISIBLE : View.GONE);
        if (!contextual || appHeaderCtx == null) return;

        if (contextualTitle != null) {
            contextualTitle.setVisibility(View.VISIBLE);
            // selectedCount is both the plural quantity and the format argument, so 2 selects the
            // plural form with 2 filled in.
            contextualTitle.setText(getResources().getQuantityString(
                R.plurals.favouritesTagsSelectedCount, selectedCount, selectedCount));
        }

        boolean listEmpty = tags.isEmpty();
        boolean allSelected = !listEmpty && selectedCount == tags.size();

        if (contextualSecondaryButton != null) {
            contextualSecondaryButton.setVisibility(!listEmpty && !allSelected ? View.VISIBLE : View.GONE);
            contextualSecondaryButton.setIconResource(R.drawable.ic_select_all_24);
        }
        if (contextualEndTertiaryButton != null) {
            contextualEndTertiaryButton.setVisibility(selectedCount == 1 ? View.VISIBLE : View.GONE);
        }
        if (contextualEndSecondaryButton != null) {
            boolean showDelete = selectedCount > 0;
            contextualEndSecondaryButton.setVisibility(showDelete ? View.VISIBLE : View.GONE);
        }
    }

    public final void refreshList() {
        // Shares the model's list instead of copying it, which keeps the adapter, tags and
        // favouritesModel.tags in step.
        tags = favouritesModel.tags;
        if (tagListAdapter != null) {
            tagListAdapter.items = tags;
            tagListAdapter.notifyDataSetChanged();
        }
        boolean empty = tags.isEmpty();
        if (tagsList  != null) tagsList.setVisibility(empty ? View.GONE : View.VISIBLE);
        if (emptyState != null) emptyState.setVisibility(empty ? View.VISIBLE : View.GONE);
        updateHeaderMode();
    }
}
