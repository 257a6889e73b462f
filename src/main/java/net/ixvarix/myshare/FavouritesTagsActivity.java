package net.ixvarix.myshare;

import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.os.Bundle;
import android.view.GestureDetector;
import android.view.VelocityTracker;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.button.MaterialButton;
import com.google.android.material.dialog.MaterialAlertDialogBuilder;

import java.util.ArrayList;
import java.util.List;

import unnamed.BackPressHandler;
import unnamed.BaseActivity;
import unnamed.ClickAction;
import unnamed.DiscardClickListener;
import unnamed.FavouritesClickListener;
import unnamed.FavouritesTagsViewModel;
import unnamed.GestureListener;
import unnamed.ItemTouchCallback;
import unnamed.ItemTouchHelper;
import unnamed.ItemTouchListener;
import unnamed.Logger;
import unnamed.RecoverAnimation;
import unnamed.ResultCallback;
import unnamed.ResultContract;
import unnamed.ResultLauncher;
import unnamed.ServerTagsViewModel;
import unnamed.ServiceHolder;
import unnamed.ThemedAttrs;
import unnamed.StringUtils;
import unnamed.TagItem;
import unnamed.TagListAdapter;
import unnamed.ViewModelConfig;
import unnamed.ViewModelFactory;

/**
 * Lists the favourite tags of one server. While any tag is selected, the contextual header
 * replaces the normal one. The download button is enabled while the current list differs from
 * savedTags.
 */
public class FavouritesTagsActivity extends BaseActivity {
    public static final int DEFAULT_INDEX = 0;

    /**
     * Registered in an instance initializer, so this happens during construction, before onCreate
     * runs.
     */
    public final ResultLauncher filePickerLauncher;
    {
        ResultContract contract = new ResultContract(2);
        ResultCallback cb = new ResultCallback(this);
        filePickerLauncher = registerResult(cb, contract);
    }

    public List tags = new ArrayList();
    public TagListAdapter tagListAdapter;
    public ItemTouchHelper itemTouchHelper;

    public ServerTagsViewModel serverTagsModel;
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

        serverTagsModel = new ServiceHolder(this, new ViewModelConfig(
            ServerTagsViewModel.class, 20, new ViewModelFactory(2))).get(ServerTagsViewModel.class);

        // Ensure ServerTagsViewModel has loaded servers before we read from it.
        if (!Boolean.TRUE.equals(serverTagsModel.store.get("initialized"))) {
            // Boolean.TRUE.equals treats a missing or null flag as not initialized, so the
            // preferences load whenever the flag is not exactly TRUE.
            ThemedAttrs.init(this, getSharedPreferences("net.ixvarix.myshare_preferences", 0), serverTagsModel);
        }

        favouritesModel = new ServiceHolder(this, new ViewModelConfig(
            FavouritesTagsViewModel.class, 20, new ViewModelFactory(0))).get(FavouritesTagsViewModel.class);

        setupRootView(R.id.favouritesTagsRoot, true);

        View headerRoot = findViewById(R.id.appHeader);
        View contextualHeaderRoot;
        if (headerRoot != null) {
            TextView textView = headerRoot.findViewById(R.id.toolbarTitle);
            headerTitle = textView;
            MaterialButton startBtn = headerRoot.findViewById(R.id.toolbarBtnStart);
            headerStartButton = startBtn;
            MaterialButton secondary = headerRoot.findViewById(R.id.toolbarBtnStartSecondary);
            headerSecondaryButton = secondary;
            MaterialButton headerEndButton = headerRoot.findViewById(R.id.toolbarBtnEnd);
            this.headerEndButton = headerEndButton;
        }
        contextualHeaderRoot = findViewById(R.id.appHeaderContextual);
        if (contextualHeaderRoot != null) {
            TextView ctxTitle = contextualHeaderRoot.findViewById(R.id.toolbarTitle);
            contextualTitle = ctxTitle;
            MaterialButton ctxStart = contextualHeaderRoot.findViewById(R.id.toolbarBtnStart);
            contextualStartButton = ctxStart;
            MaterialButton ctxSecondary = contextualHeaderRoot.findViewById(R.id.toolbarBtnStartSecondary);
            contextualSecondaryButton = ctxSecondary;
            MaterialButton ctxEndSecondary = contextualHeaderRoot.findViewById(R.id.toolbarBtnEndSecondary);
            contextualEndSecondaryButton = ctxEndSecondary;
            MaterialButton ctxEndTertiary = contextualHeaderRoot.findViewById(R.id.toolbarBtnEndTertiary);
            contextualEndTertiaryButton = ctxEndTertiary;
        }

        RecyclerView rv = findViewById(R.id.favouritesTagsList);
        tagsList = rv;
        TextView emptyStateView = findViewById(R.id.favouritesTagsEmptyState);
        emptyState = emptyStateView;

        if (headerTitle != null) {
            headerTitle.setText(R.string.favouritesTags);
        }

        if (headerStartButton != null) {
            headerStartButton.setVisibility(View.VISIBLE);
            headerStartButton.setIconResource(R.drawable.ic_arrow_back_24);
            headerStartButton.setOnClickListener(new FavouritesClickListener(this, 0));
        }

        // Hides the unused slots of the normal header, including the start-secondary slot. The
        // block below makes headerSecondaryButton, which is that same slot, visible again, so this
        // hiding must come first.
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
            // Runs while tags and savedTags are both empty lists, which are equal, so the button
            // starts disabled until reloadTags fills the snapshot.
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

        ArrayList emptyItems = new ArrayList();
        // Starts empty; refreshList later points the adapter at the model's list.
        tagListAdapter = new TagListAdapter(emptyItems);
        tagListAdapter.clickAction = new ClickAction(8, this);
        tagListAdapter.selectionListener = new ResultCallback(this);

        rv.setLayoutManager(new LinearLayoutManager(this));
        rv.setAdapter(tagListAdapter);

        ItemTouchCallback callback = new ItemTouchCallback(this);
        ItemTouchHelper itemTouchHelper = new ItemTouchHelper(callback);
        this.itemTouchHelper = itemTouchHelper;

        // Attach the touch helper to the list, detaching it from any previous one first.
        RecyclerView previousList = itemTouchHelper.r;
        if (previousList != rv) {
            ItemTouchListener touchListener = itemTouchHelper.z;
            if (previousList != null) {
                previousList.e0(itemTouchHelper);
                RecyclerView attachedList = itemTouchHelper.r;
                attachedList.q.remove(touchListener);
                if (attachedList.r == touchListener) {
                    attachedList.r = null;
                }
                ArrayList attachListeners = itemTouchHelper.r.C;
                if (attachListeners != null) {
                    attachListeners.remove(itemTouchHelper);
                }
                ArrayList recoverAnimations = itemTouchHelper.p;
                for (int i = recoverAnimations.size() - 1; i >= 0; i--) {
                    RecoverAnimation animation = (RecoverAnimation) recoverAnimations.get(0);
                    animation.g.cancel();
                    itemTouchHelper.m.d(animation.e);
                }
                // Cleared only after every entry has had its cancel call.
                recoverAnimations.clear();
                itemTouchHelper.w = null;
                VelocityTracker velocityTracker = itemTouchHelper.t;
                if (velocityTracker != null) {
                    velocityTracker.recycle();
                    itemTouchHelper.t = null;
                }
                GestureListener gestureListener = itemTouchHelper.y;
                if (gestureListener != null) {
                    gestureListener.enabled = false;
                    itemTouchHelper.y = null;
                }
                if (itemTouchHelper.x != null) {
                    itemTouchHelper.x = null;
                }
            }
            // Reassigned before the registration steps below, which read the list back through
            // this field.
            itemTouchHelper.r = rv;
            // A null rv leaves the helper detached, with the old list's listeners already removed
            // above.
            if (rv != null) {
                Resources resources = rv.getResources();
                // Escape velocities come from dimension resources, and the touch slop is scaled
                // for this device by ViewConfiguration.
                itemTouchHelper.f = resources.getDimension(R.dimen.item_touch_helper_swipe_escape_velocity);
                itemTouchHelper.g = resources.getDimension(R.dimen.item_touch_helper_swipe_escape_max_velocity);
                itemTouchHelper.q = ViewConfiguration.get(itemTouchHelper.r.getContext()).getScaledTouchSlop();
                itemTouchHelper.r.i(itemTouchHelper);
                itemTouchHelper.r.q.add(touchListener);
                RecyclerView attachedList = itemTouchHelper.r;
                // The list's listener collection is created on first use.
                if (attachedList.C == null) {
                    attachedList.C = new ArrayList();
                }
                attachedList.C.add(itemTouchHelper);
                itemTouchHelper.y = new GestureListener(itemTouchHelper);
                Context context = itemTouchHelper.r.getContext();
                GestureListener gestureListener = itemTouchHelper.y;
                itemTouchHelper.x = new GestureDetector(context, gestureListener);
            }
        }

        getBackDispatcher().addCallback(this, new BackPressHandler(this, 1));

        // Runs last because it may call refreshList, which needs the adapter, list and header
        // views set up above.
        handleIntent(getIntent());
    }

    @Override
    public final void onNewIntent(Intent intent)
    {
        super.onNewIntent(intent);
        // setIntent makes later getIntent calls return this intent rather than the one that
        // started the activity.
        setIntent(intent);
        handleIntent(intent);
    }

    // -------------------------------------------------------------------------
    //  Selection / contextual mode
    // -------------------------------------------------------------------------

    public final void commitSelection() {
        // Clears every selection, then saves and updates the header. With zero selected, the
        // header returns to normal mode.
        for (Object tag : tags) {
            if (tag != null) ((TagItem) tag).selected = false;
        }
        if (tagListAdapter != null) {
            tagListAdapter.items = tags;
            tagListAdapter.a.b();
        }
        favouritesModel.save();
        updateHeaderMode();
    }

    public final int countSelected() {
        int count = 0;
        // Null entries are skipped, so they never count as selected.
        for (Object obj : tags) {
            if (obj != null && ((TagItem) obj).selected) count++;
        }
        return count;
    }

    // -------------------------------------------------------------------------
    //  Intent handling
    // -------------------------------------------------------------------------

    public final void handleIntent(Intent intent) {
        // The extra overrides the model's default index when present.
        int index = serverTagsModel.getDefaultIndex();
        if (intent != null) {
            index = intent.getIntExtra("extraServerIndex", index);
        }

        int serverCount = serverTagsModel.getServerCount();
        int clampedIndex = 0;
        if (serverCount != 0) {
            int max = serverCount - 1;
            if (max < 0) {
                Logger.log(StringUtils.concat("0 > ", max));
                return;
            }
            // Clamps into [0, serverCount - 1]. With 3 servers, 7 becomes 2 and -1 becomes 0. With
            // no servers the index stays 0, and a negative count logs and leaves all state
            // unchanged.
            clampedIndex = (int) Math.min(max, Math.max((long) index, 0L));
        }

        int prevIndex = favouritesModel.getServerIndex();

        // A server change stores the new index and rebuilds the list. On the same server, tags
        // already held by the model are reused, so edits made so far are kept; a reload happens
        // only if the model's list is empty.
        if (prevIndex != clampedIndex) {
            favouritesModel.store.put(clampedIndex, "serverIndex");
            reloadTags();
            return;
        }

        if (favouritesModel.tags.isEmpty()) {
            reloadTags();
        } else {
            refreshList();
        }
    }

    public final void reloadTags() {
        ArrayList fresh = new ArrayList();
        int serverIndex = favouritesModel.getServerIndex();

        Object serverTagsObj = serverTagsModel.getTagsFor(serverIndex);
        // A result that is not a List is treated as an empty server.
        List serverTags = serverTagsObj instanceof List ? (List) serverTagsObj : new ArrayList();
        for (Object obj : serverTags) {
            if (obj == null) continue;
            // Each tag is copied, so edits here do not change serverTagsModel's lists. Null
            // entries and null copies are skipped.
            TagItem copy = TagItem.copyOf((TagItem) obj);
            if (copy == null) continue;
            copy.kind = 1;
            copy.selected = false;
            fresh.add(copy);
        }

        favouritesModel.tags = fresh;
        // Selection is restored by matching each tag's value against the stored values. Without a
        // stored list, nothing is selected.
        ArrayList preApplied = (ArrayList) favouritesModel.store.get("selectedTagValues");
        if (!favouritesModel.tags.isEmpty()) {
            for (Object obj : favouritesModel.tags) {
                if (obj != null) {
                    ((TagItem) obj).selected = preApplied != null
                        && preApplied.contains(((TagItem) obj).value);
                }
            }
        }

        // Snapshot taken after selection is applied, holding separate copies, so later edits to
        // tags leave it unchanged.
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
        // Only the positive button has a listener of its own here; Cancel passes none.
        DiscardClickListener listener = new DiscardClickListener(this, 0);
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
        // List.equals compares element by element in order, so reordering alone also enables the
        // button.
        boolean hasChanges = !savedTags.equals(tags);
        headerEndButton.setVisibility(View.VISIBLE);
        headerEndButton.setEnabled(hasChanges);
    }

    public final void updateHeaderMode() {
        int selectedCount = countSelected();
        // Contextual mode is on whenever at least one tag is selected.
        boolean contextual = selectedCount > 0;

        View appHeader = findViewById(R.id.appHeader);
        View appHeaderCtx = findViewById(R.id.appHeaderContextual);
        if (appHeader != null)    appHeader.setVisibility(contextual ? View.GONE : View.VISIBLE);
        if (appHeaderCtx != null) appHeaderCtx.setVisibility(contextual ? View.VISIBLE : View.GONE);
        // When not contextual, the contextual buttons keep their last state, since that header is
        // hidden.
        if (!contextual || appHeaderCtx == null) return;

        if (contextualTitle != null) {
            contextualTitle.setVisibility(View.VISIBLE);
            contextualTitle.setText(getResources().getQuantityString(
                R.plurals.favouritesTagsSelectedCount, selectedCount, selectedCount));
        }

        boolean listEmpty = tags.isEmpty();
        // Select-all hides once everything is selected, for example 3 of 3. Edit shows only for
        // exactly one selected tag.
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
        // tags is the model's own list object, not a copy, so changes through tags also change
        // favouritesModel.tags.
        tags = favouritesModel.tags;
        if (tagListAdapter != null) {
            tagListAdapter.items = tags;
            tagListAdapter.a.b();
        }
        boolean empty = tags.isEmpty();
        if (tagsList  != null) tagsList.setVisibility(empty ? View.GONE : View.VISIBLE);
        if (emptyState != null) emptyState.setVisibility(empty ? View.VISIBLE : View.GONE);
        updateHeaderMode();
    }
}
