/*
 * Binds knowledge-base entities (media, documents, snippets, procedures and folders) into a
 * RecyclerView list that ends in a blank footer row. Each entity is bound as a folder row or an
 * item row. Item rows show a type placeholder icon that an asynchronously loaded thumbnail
 * replaces, along with counts, media length, an offline indicator and action buttons whose
 * visibility comes from flags. Entities with a negative item id are treated as uploading: they
 * show progress fed through notifyItemProgress, and their clicks are disabled. A long-press starts
 * multi-selection; while any entity is selected, taps toggle selection instead of opening the
 * entity.
 */
package com.talsatra.baseclient.knowledge.adapter;

import android.graphics.Bitmap;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.talsatra.baseclient.R;
import com.talsatra.baseclient.knowledge.IUpdateSelectionModeListener;
import com.talsatra.baseclient.knowledge.interfaces.IOnMultiSelectionListener;
import com.talsatra.baseclient.knowledge.interfaces.KnowledgeActionClickListener;
import com.talsatra.baseclient.knowledge.view.helper.KnowledgeOfflineIndicatorHelper;
import com.talsatra.common.communication.knowledgeServerInterface.entity.KnowledgeBaseEntity;
import com.talsatra.common.communication.knowledgeServerInterface.entity.KnowledgeDocument;
import com.talsatra.common.communication.knowledgeServerInterface.entity.db.KnowledgeBaseEntityDB;
import com.talsatra.common.communication.knowledgeServerInterface.entity.db.KnowledgeDocumentEntityDB;
import com.talsatra.common.utils.DateUtils;
import com.talsatra.common.utils.ImageManager;
import com.talsatra.common.utils.Log;
import com.talsatra.common.utils.ResourcesManager;
import com.talsatra.common.utils.TimeUtils;
import com.talsatra.common.utils.TintUtils;
import com.nostra13.universalimageloader.core.listener.SimpleImageLoadingListener;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.concurrent.TimeUnit;

import org.jetbrains.annotations.NotNull;

/**
 * Also serves as the IUpdateSelectionModeListener, so outside code can end multi-selection through
 * updateSelectionModeInactive.
 */
public class KnowledgeEntitiesAdapter
        extends KnowledgeBaseAdapter<KnowledgeBaseEntityDB, KnowledgeEntitiesAdapter.KnowledgeEntityViewHolder>
        implements IUpdateSelectionModeListener {

    private static final String LOG_TAG = "KnowledgeEntitiesAdapter";

    /**
     * View type codes that getItemViewType returns and that onCreateViewHolder and
     * onBindViewHolder branch on; any other value makes onCreateViewHolder throw.
     */
    protected static final int TYPE_ITEM = 1;
    protected static final int TYPE_FOLDER = 2;
    protected static final int TYPE_FOOTER = 3;

    /**
     * When false, folder rows ignore long-press and selection taps. Item rows are always
     * selectable unless they are uploading.
     */
    private boolean mIsFolderSelectionEnabled;
    private boolean mIsShowFolderName;

    /**
     * Visibility flags for the per-row action controls. All start shown and are read only at bind
     * time, so changing one affects only rows bound afterwards unless the caller notifies the
     * adapter.
     */
    private boolean mIsFavoritesCheckBox = true;
    private boolean mIsMenuButton = true;
    private boolean mIsLikeCheckBox = true;
    private boolean mIsForwardButton = true;
    private boolean mIsStartProcedureButton = true;

    /**
     * Entities picked in multi-selection, in the order they were picked. Being non-empty is what
     * puts the adapter in selection mode; contains and remove rely on the entity's equals.
     */
    private final List<KnowledgeBaseEntityDB> mSelectedItems = new ArrayList<>();
    /**
     * Item id of the row to pulse. Minus one is the initial value and the value restored once that
     * row is selected.
     */
    private int highlightItemId = -1;

    /**
     * Upload progress per entity, keyed by the item id in String form (an id of -7 is stored as
     * "-7"). notifyItemProgress fills it, and uploading rows read it when they bind.
     */
    private final HashMap<String, Integer> mKnowledgeEntityIDsToProgress;

    /**
     * May be null; onItemSelection then still updates the selection and row backgrounds but
     * reports nothing.
     */
    private final IOnMultiSelectionListener mMultiSelectionListener;

    public KnowledgeEntitiesAdapter(KnowledgeActionClickListener<KnowledgeBaseEntityDB> onItemClickListener,
                                    IOnMultiSelectionListener listener) {
        super(onItemClickListener);
        mMultiSelectionListener = listener;
        mIsShowFolderName = false;
        mKnowledgeEntityIDsToProgress = new HashMap<>();
    }

    /**
     * Like the other show setters below, this only stores a flag for later binds and does not
     * refresh rows already on screen.
     */
    public void setShowFolderName(boolean isShown) {
        mIsShowFolderName = isShown;
    }

    public void setShowForwardButton(boolean isShownBtn) {
        this.mIsForwardButton = isShownBtn;
    }

    public void setShowMenuButton(boolean isShownBtn) {
        this.mIsMenuButton = isShownBtn;
    }

    public void setShowLikeButton(boolean isShownBtn) {
        this.mIsLikeCheckBox = isShownBtn;
    }

    public void setShowStartProcedureButton(boolean isShownBtn) {
        this.mIsStartProcedureButton = isShownBtn;
    }

    public void setShowFavoritesCheckBox(boolean isShownBtn) {
        this.mIsFavoritesCheckBox = isShownBtn;
    }

    public void setFolderSelectionEnabled(boolean isFolderSelectionEnabled) {
        mIsFolderSelectionEnabled = isFolderSelectionEnabled;
    }

    public boolean isFolderSelectionEnabled() {
        return mIsFolderSelectionEnabled;
    }

    public void setHighlightItemId(int highlightItemId) {
        this.highlightItemId = highlightItemId;
    }

    @Override
    protected void setTag(KnowledgeEntityViewHolder viewHolder, int position) {
        super.setTag(viewHolder, position);
        // Only item rows have these buttons; folder and footer holders get just the base tag. Each
        // button stores its adapter position because the adapter itself is the one click listener
        // for every row's buttons, so the tag is how a tap is traced back to an entity.
        if (viewHolder instanceof ItemViewHolder) {
            ItemViewHolder parent = (ItemViewHolder) viewHolder;
            parent.likeCheckBox.setTag(position);
            parent.forwardButton.setTag(position);
            parent.menuButton.setTag(position);
            parent.startProcedureButton.setTag(position);
        }
    }

    /**
     * Chooses the placeholder icon for a server-side entity. Only documents carry a subtype; every
     * other entity passes null, which the type switch ignores for non-document types.
     */
    public static int getPlaceHolderItem(KnowledgeBaseEntity entity) {
        String subType = null;
        if (entity instanceof KnowledgeDocument) {
            subType = ((KnowledgeDocument) entity).getSubType();
        }
        return getPlaceHolderItem(entity.getType(), subType);
    }

    /**
     * Same lookup for stored entities, so both entity forms share one icon mapping.
     */
    public static int getPlaceHolderItem(KnowledgeBaseEntityDB entity) {
        String subType = null;
        if (entity instanceof KnowledgeDocumentEntityDB) {
            subType = ((KnowledgeDocumentEntityDB) entity).getSubType();
        }
        return getPlaceHolderItem(entity.getType(), subType);
    }

    /**
     * Maps the type string to a drawable. The type must be non-null, since switching on a null
     * String throws NullPointerException. For example, IMAGE gives ic_image, DOCUMENT defers to
     * the subtype, and an unlisted type such as FOLDER falls through to ic_unknown.
     */
    private static int getPlaceHolderItem(String type, String subType) {
        switch (type) {
            case "IMAGE":
                return R.drawable.ic_image;
            case "VIDEO":
                return R.drawable.ic_video;
            case "AUDIO":
                return R.drawable.ic_audio;
            case "DOCUMENT":
                return getDocumentPlaceHolder(subType);
            case "SNIPPET":
                return R.drawable.ic_snippet2;
            case "PROCEDURE":
                return R.drawable.ic_knowledge_procedure;
            default:
                return R.drawable.ic_unknown;
        }
    }

    /**
     * A null or empty subtype is logged as an error and gets the unknown icon. For example,
     * subtype PDF yields ic_pdf, while an unlisted value such as ZIP also yields ic_unknown, but
     * without a log.
     */
    private static int getDocumentPlaceHolder(String subType) {
        if (subType == null || TextUtils.isEmpty(subType)) {
            Log.e(LOG_TAG, "Unsupported document type - " + subType);
            return R.drawable.ic_unknown;
        }
        switch (subType) {
            case "WORD":
                return R.drawable.ic_word;
            case "EXCEL":
                return R.drawable.ic_excel;
            case "POWER_POINT":
                return R.drawable.ic_powerpoint;
            case "PDF":
                return R.drawable.ic_pdf;
            case "TEXT":
                return R.drawable.ic_text;
            default:
                return R.drawable.ic_unknown;
        }
    }

    @Override
    public int getItemViewType(int position) {
        // The position one past the last entity is the footer. With three entities, positions 0 to
        // 2 are resolved by the base class and position 3 is the footer.
        if (position == mItems.size()) {
            return TYPE_FOOTER;
        }
        return super.getItemViewType(position);
    }

    @Override
    public int getItemCount() {
        // Adds one row for the footer, so an empty list still reports a count of 1 and shows only
        // the footer.
        return mItems.size() + 1;
    }

    @NotNull
    @Override
    public KnowledgeEntityViewHolder onCreateViewHolder(@NotNull ViewGroup parent, int viewType) {
        KnowledgeEntityViewHolder viewHolder;
        View view = null;

        switch (viewType) {
            case TYPE_ITEM:
                view = LayoutInflater.from(parent.getContext())
                        .inflate(R.layout.knowledge_file_item_view, parent, false);
                viewHolder = new ItemViewHolder(view, this);
                break;
            case TYPE_FOLDER:
                view = LayoutInflater.from(parent.getContext())
                        .inflate(R.layout.knowledge_folder_item_view, parent, false);
                viewHolder = new FolderViewHolder(view, this);
                break;
            case TYPE_FOOTER:
                // The footer is a bare View with full width and a fixed height from resources,
                // which leaves blank space after the last entity. It is given no click listener.
                view = new View(parent.getContext());
                ViewGroup.LayoutParams params = new ViewGroup.LayoutParams(
                        ViewGroup.LayoutParams.MATCH_PARENT,
                        ResourcesManager.getDimensionPixelSize(R.dimen.footer_viewholder_height));
                view.setLayoutParams(params);

                viewHolder = new FooterViewHolder(view);
                break;
            default:
                // Only the three type codes can be built; any other code is logged and rejected.
                Log.e(LOG_TAG, "onCreateViewHolder Unsupported type in adapter!");
                throw new IllegalArgumentException("View type not supported: " + viewType);
        }
        return viewHolder;
    }

    @Override
    protected void onBindViewHolder(KnowledgeEntityViewHolder holder, KnowledgeBaseEntityDB entity,
                                    int viewType, int position) {
        super.onBindViewHolder(holder, entity, viewType, position);
        // The footer has no entity content, so none of the binding below applies to it.
        if (viewType == TYPE_FOOTER) {
            return;
        }
        boolean isFolder = viewType == TYPE_FOLDER;
        // mainViewContainer comes from the base holder. When it is absent, click, long-press,
        // progress and highlight handling are all skipped, but the background and content binding
        // below still run.
        if (holder.mainViewContainer != null) {
            final boolean selectable = !isFolder || isFolderSelectionEnabled();
            // While any entity is selected, a tap toggles selection instead of opening the entity.
            // For a folder with folder selection off, the tap is swallowed. Outside selection mode
            // the tap goes to the adapter's onClick.
            View.OnClickListener onClickListener = view -> {
                if (isInSelectionMode()) {
                    if (selectable) {
                        onItemSelection(holder.itemView, entity);
                    }
                } else {
                    onClick(view);
                }
            };
            holder.mainViewContainer.setOnClickListener(onClickListener);

            // A non-negative item id marks a finished entity. Negative ids are uploads in progress
            // and are handled in the else branch.
            if (entity.getItemId() >= 0) {
                // Hides a progress bar that stays visible if this recycled holder last showed an
                // uploading item. Folder rows are left out of this reset.
                if (!isFolder) {
                    holder.progressBar.setVisibility(View.GONE);
                }
                if (selectable) {
                    // Long-press selects or deselects whether or not selection mode is active, so
                    // it is the way into selection mode. It is set on both the row and its
                    // container so a press on either works. Returning true consumes the event, so
                    // no click follows.
                    View.OnLongClickListener onLongClickListener = view -> {
                        onItemSelection(holder.itemView, entity);
                        return true;
                    };
                    holder.itemView.setOnLongClickListener(onLongClickListener);
                    holder.mainViewContainer.setOnLongClickListener(onLongClickListener);
                }

                // Pulses the highlighted row: alpha goes from 0.4 to 1.0 over 600 ms and back
                // again, without end, until a rebind with a different id clears it.
                if (entity.getItemId() == highlightItemId) {
                    AlphaAnimation renewResultItemAnimation =
                            new AlphaAnimation(0.4f, 1.0f);
                    renewResultItemAnimation.setDuration(600);
                    renewResultItemAnimation.setRepeatMode(Animation.REVERSE);
                    renewResultItemAnimation.setRepeatCount(Animation.INFINITE);
                    // setHasTransientState keeps a nesting count, so it is raised only once even
                    // when the row is rebound repeatedly. While it is set, the recycler holds off
                    // reusing this view during the animation.
                    if (!holder.itemView.hasTransientState()) {
                        holder.itemView.setHasTransientState(true);
                    }
                    holder.itemView.startAnimation(renewResultItemAnimation);
                } else {
                    // A recycled holder may still carry another row's pulse, so it is stopped
                    // explicitly here.
                    holder.itemView.setHasTransientState(false);
                    holder.itemView.clearAnimation();
                }
            } else {
                Log.d(LOG_TAG, "onBindViewHolder: file is uploading, turning on progress bar & " +
                        "setting clicks off");
                // Shows the stored upload percentage if notifyItemProgress has reported one;
                // otherwise the bar keeps the progress it already had. All click and long-press
                // listeners are then removed, so an uploading entity cannot be opened or selected.
                holder.progressBar.setVisibility(View.VISIBLE);
                Integer itemProgress = mKnowledgeEntityIDsToProgress.get(String.valueOf((entity.getItemId())));
                if (itemProgress != null) {
                    holder.progressBar.setProgress(itemProgress);
                }
                holder.mainViewContainer.setOnClickListener(null);
                holder.itemView.setOnLongClickListener(null);
                holder.mainViewContainer.setOnLongClickListener(null);
            }
        }

        // The background is set from the selection on every bind, so a recycled holder does not
        // keep another row's highlight.
        if (mSelectedItems.contains(entity)) {
            holder.itemView.setBackgroundResource(R.drawable.color_control_highlight);
        } else {
            holder.itemView.setBackgroundResource(R.drawable.folder_item_bg_selector);
        }

        // These casts follow from onCreateViewHolder: TYPE_FOLDER always creates a
        // FolderViewHolder and TYPE_ITEM an ItemViewHolder.
        if (isFolder) {
            onBindFolderViewHolder((FolderViewHolder) holder, entity, position);
        } else {
            ItemViewHolder itemViewHolder = (ItemViewHolder) holder;
            initItemActionBar(itemViewHolder, entity);
            onBindItemViewHolder(itemViewHolder, entity, position);
        }
    }

    protected void onBindItemViewHolder(ItemViewHolder holder, KnowledgeBaseEntityDB item,
                                        int position) {
        holder.itemPreviewPlaceHolder.setImageResource(getPlaceHolderItem(item));

        String thumbnailUri = item.getThumbnail();
        String type = item.getType();
        // Resets the preview to hidden and the placeholder to shown before the asynchronous load,
        // because a recycled holder may still show the previous row's thumbnail. Only a completed
        // load swaps them, so when loading fails the type placeholder stays.
        holder.itemPreview.setImageResource(android.R.color.transparent);
        holder.itemPreview.setVisibility(View.INVISIBLE);
        holder.videoItemThumbnailOverlay.setVisibility(View.GONE);
        holder.itemPreviewPlaceHolder.setVisibility(View.VISIBLE);

        ImageManager.displayImage(thumbnailUri, holder.itemPreview,
                new SimpleImageLoadingListener() {
                    @Override
                    public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
                        holder.itemPreviewPlaceHolder.setVisibility(View.GONE);
                        holder.itemPreview.setVisibility(View.VISIBLE);
                        // The play-icon overlay appears only for VIDEO entities, and only once a
                        // thumbnail has loaded beneath it.
                        if (TextUtils.equals(type, "VIDEO")) {
                            holder.videoItemThumbnailOverlay.setVisibility(View.VISIBLE);
                        }
                    }
                });

        int viewsRes = item.getViewsCount();
        int likesRes = item.getLikesCount();
        String numberOfViews = getShortCountString(viewsRes);
        String numberOfLike = getShortCountString(likesRes);
        holder.numberOfViewsTv.setText(numberOfViews);
        holder.numberOfLikeTv.setText(numberOfLike);
        // setFolderName below sets the visibility again and also hides the subtitle when the
        // parent name is empty.
        holder.subtitle.setVisibility(mIsShowFolderName ? View.VISIBLE : View.INVISIBLE);
        setFolderName(holder.subtitle, item);


        // Length is in milliseconds. At or above one hour (3,600,000 ms) it is formatted with
        // hours, and below that with minutes and seconds. So 5,400,000 goes to getHMSFromDuration
        // and 90,000 to getMSFromDuration. The double is truncated to long.
        double itemLen = item.getLength();

        String formatLen;
        if (itemLen >= TimeUnit.HOURS.toMillis(1)) {
            formatLen = TimeUtils.getHMSFromDuration((long) itemLen);
        } else {
            formatLen = TimeUtils.getMSFromDuration((long) itemLen);
        }
        String formatTitle = ResourcesManager.getString(R.string.knowledge_video_length, formatLen);

        // A zero or negative length hides the label while keeping its space and drops the strip
        // background; the formatted string is then not shown.
        if (itemLen > 0) {
            holder.itemLenTv.setText(formatTitle);
            holder.itemLenTv.setVisibility(View.VISIBLE);
            holder.mediaLengthContainerView.setBackgroundColor(ResourcesManager.getColor(R.color.strip_bg_color));
        } else {
            holder.itemLenTv.setVisibility(View.INVISIBLE);
            holder.mediaLengthContainerView.setBackground(null);
        }

        KnowledgeOfflineIndicatorHelper.updateItemOfflineIndicator(holder.offlineIndicator, item, type);

        // The start button appears only when its flag is on and the entity type is PROCEDURE;
        // failing either condition hides it.
        if (!mIsStartProcedureButton || !item.getKnowledgeEntityType().equals("PROCEDURE")) {
            holder.startProcedureButton.setVisibility(View.GONE);
        } else {
            holder.startProcedureButton.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Applies the visibility flags and the entity's like and forward state to the item's action
     * controls.
     */
    private void initItemActionBar(ItemViewHolder holder, KnowledgeBaseEntityDB entityDb) {
        holder.likeCheckBox.setVisibility(mIsLikeCheckBox ? View.VISIBLE : View.GONE);
        // The listener is detached before setChecked, so restoring the saved like state on a
        // recycled view does not fire a change callback as if the user had tapped. It is
        // reattached right after.
        holder.likeCheckBox.setOnCheckedChangeListener(null);
        holder.likeCheckBox.setChecked(entityDb.isSelfLiked());
        holder.likeCheckBox.setOnCheckedChangeListener(this);
        holder.forwardButton.setVisibility(mIsForwardButton ? View.VISIBLE : View.GONE);
        // Forward stays visible according to its flag but is disabled when the entity cannot be
        // forwarded.
        holder.forwardButton.setEnabled(entityDb.isCanBeForward());
        holder.menuButton.setVisibility(mIsMenuButton ? View.VISIBLE : View.GONE);
        holder.favoritesCheckBox.setVisibility(mIsFavoritesCheckBox ? View.VISIBLE : View.GONE);
    }

    protected void onBindFolderViewHolder(FolderViewHolder holder, KnowledgeBaseEntityDB item,
                                          int position) {
        initFolderSubtitleText(holder, item);
        // The folder icon shows whether the folder is saved offline.
        holder.folderIconIv.setImageResource(item.isSelfSavedOffline() ? R.drawable.ic_folder_selected
                : R.drawable.ic_folder_normal);
        // Folders reuse the favorites flag to show or hide both the favorites control and the
        // more-info button.
        initFolderActionBar(holder, mIsFavoritesCheckBox);
    }

    protected void initFolderActionBar(FolderViewHolder holder, boolean isFolderFavoritesCheckBox) {
        // INVISIBLE rather than GONE keeps the folder row layout the same size when the controls
        // are hidden.
        holder.favoritesCheckBox.setVisibility(isFolderFavoritesCheckBox ? View.VISIBLE : View.INVISIBLE);
        holder.moreInfoButton.setVisibility(isFolderFavoritesCheckBox ? View.VISIBLE : View.INVISIBLE);
    }

    protected void initFolderSubtitleText(FolderViewHolder holder, KnowledgeBaseEntityDB item) {
        // The folder subtitle is the localized date of the entity's updated timestamp.
        long updated = item.getUpdated();
        String subTitle = DateUtils.toDateStringLocalized(updated);
        holder.subtitle.setText(subTitle);
    }

    /**
     * Records upload progress and rebinds every row, since the entity's position is not known
     * here. The key must match String.valueOf of the item id, or the bind lookup will not find it.
     */
    public void notifyItemProgress(String entityItemId, int progress) {
        mKnowledgeEntityIDsToProgress.put(entityItemId, progress);
        notifyDataSetChanged();
    }

    @Override
    protected void onItemButtonClick(View view, Integer itemPosition, KnowledgeBaseEntityDB entity) {
        // Uploading entities, which have a negative id, ignore all button taps, in line with their
        // disabled row clicks.
        if (entity.getItemId() < 0) {
            return;
        }
        // Buttons are told apart by view id; any other id goes to the base handler.
        int id = view.getId();
        if (id == R.id.knowledge_item_forward_btn) {
            mOnItemClickListener.onItemForwardClick(entity);
        } else if (id == R.id.knowledge_item_menu) {
            mOnItemClickListener.onItemMenuClick(entity, view, itemPosition);
        } else if (id == R.id.start_procedure) {
            mOnItemClickListener.onProcedureStartClick(entity);
        } else {
            super.onItemButtonClick(view, itemPosition, entity);
        }
    }

    @Override
    protected void onItemSelected(KnowledgeBaseEntityDB entity, Integer itemPos) {
        // The base handling runs first. The highlight reset below only adds a rebind when the
        // selected entity is the one pulsing.
        super.onItemSelected(entity, itemPos);
        // The highlight is dropped when the entity's item id equals highlightItemId. Setting it
        // to -1 matches no id, so the rebind clears the animation.
        if (entity.getItemId() == highlightItemId) {
            highlightItemId = -1;
            notifyDataSetChanged();
        }
    }

    /**
     * The subtitle shows the parent folder name only when the flag is on and the name is
     * non-empty; otherwise it is hidden but keeps its space.
     */
    private void setFolderName(TextView textView, KnowledgeBaseEntityDB item) {
        String folderNane = item.getParentName();
        if (mIsShowFolderName && !TextUtils.isEmpty(folderNane)) {
            textView.setVisibility(View.VISIBLE);
            textView.setText(folderNane);
        } else {
            textView.setVisibility(View.INVISIBLE);
        }
    }

    @Override
    protected int getItemType(KnowledgeBaseEntityDB item) {
        int type;
        if (item.getType().equals("FOLDER")) {
            type = TYPE_FOLDER;
        } else {
            type = TYPE_ITEM;
        }
        return type;
    }

    /**
     * Selection mode has no separate flag. It lasts exactly while at least one entity is selected,
     * so deselecting the last one ends it.
     */
    private boolean isInSelectionMode() {
        return !mSelectedItems.isEmpty();
    }

    /**
     * Toggles one entity: it either adds the entity and highlights the row, or removes it and
     * restores the normal background. The background is changed directly on the view rather than
     * through a rebind, and the change is then reported.
     */
    private void onItemSelection(View view, KnowledgeBaseEntityDB entity) {
        boolean isAlreadySelected = mSelectedItems.contains(entity);
        if (!isAlreadySelected) {
            mSelectedItems.add(entity);
            view.setBackgroundResource(R.drawable.color_control_highlight);
        } else {
            mSelectedItems.remove(entity);
            view.setBackgroundResource(R.drawable.folder_item_bg_selector);
        }

        if (mMultiSelectionListener == null) {
            return;
        }
        if (!isAlreadySelected) {
            mMultiSelectionListener.onAttachmentSelection(entity);
        } else {
            mMultiSelectionListener.onAttachmentDeselection(entity);
        }
    }

    /**
     * Empties the selection and rebinds every row, so highlights clear and taps open entities
     * again. The multi-selection listener is not told about each deselection.
     */
    @Override
    public void updateSelectionModeInactive() {
        mSelectedItems.clear();
        notifyDataSetChanged();
    }

    /**
     * Common holder type for all three row kinds. Its two constructors pass through to the base
     * holder with or without a click listener.
     */
    public class KnowledgeEntityViewHolder extends KnowledgeBaseAdapter.ViewHolder {

        public KnowledgeEntityViewHolder(View drawerView, View.OnClickListener onClickListener) {
            super(drawerView, onClickListener);
        }

        public KnowledgeEntityViewHolder(View itemView) {
            super(itemView);
        }
    }

    /**
     * View holder for non-folder entities
     */
    public class ItemViewHolder extends KnowledgeEntityViewHolder {

        private final ImageView itemPreview;
        private final ImageView itemPreviewPlaceHolder;
        private final ImageView videoItemThumbnailOverlay;

        protected final CheckBox likeCheckBox;
        private final TextView numberOfViewsTv;
        private final TextView numberOfLikeTv;
        private final View mediaLengthContainerView;
        private final TextView itemLenTv;
        protected final View forwardButton;
        protected final View viewLineSeparator;
        private final ImageView offlineIndicator;
        protected final CheckBox cbItemSelect;
        protected final View menuButton;
        private final View startProcedureButton;

        /**
         * The forward, menu and start-procedure buttons share the given listener, which the
         * adapter passes as itself. The like checkbox is wired later, in initItemActionBar.
         */
        public ItemViewHolder(View itemView, View.OnClickListener onClickListener) {
            super(itemView, onClickListener);
            itemPreview = itemView.findViewById(R.id.knowledge_item_preview_iv);
            videoItemThumbnailOverlay = itemView.findViewById(R.id.knowledge_video_play_icon_iv);
            itemPreviewPlaceHolder = itemView.findViewById(R.id.knowledge_item_placeholder);

            likeCheckBox = itemView.findViewById(R.id.knowledge_item_like_cb);
            likeCheckBox.setButtonDrawable(R.drawable.like_button_selector);

            numberOfViewsTv = itemView.findViewById(R.id.knowledge_item_views_num);
            numberOfLikeTv = itemView.findViewById(R.id.knowledge_item_likes_num);
            mediaLengthContainerView = itemView.findViewById(R.id.knowledge_media_length_container);
            itemLenTv = itemView.findViewById(R.id.knowledge_view_item_len);
            forwardButton = itemView.findViewById(R.id.knowledge_item_forward_btn);
            viewLineSeparator = itemView.findViewById(R.id.v_separate_line);
            ImageView forwardIcon = itemView.findViewById(R.id.knowledge_item_forward_iv);
            TintUtils.tintImageView(forwardIcon, R.color.folder_item_tint_selector);
            offlineIndicator = itemView.findViewById(R.id.knowledge_item_offline_indicator);
            forwardButton.setOnClickListener(onClickListener);
            cbItemSelect = itemView.findViewById(R.id.cb_item_select);
            menuButton = itemView.findViewById(R.id.knowledge_item_menu);
            menuButton.setOnClickListener(onClickListener);

            startProcedureButton = itemView.findViewById(R.id.start_procedure);
            startProcedureButton.setOnClickListener(onClickListener);
        }
    }

    /**
     * View holder for Folder type
     */
    public class FolderViewHolder extends KnowledgeEntityViewHolder {

        protected final ImageView folderIconIv;
        protected final CheckBox folderCheck;

        /**
         * Only the icon and checkbox are looked up here. The subtitle, favorites and more-info
         * views used when binding come from the base holder.
         */
        public FolderViewHolder(View itemView, View.OnClickListener onClickListener) {
            super(itemView, onClickListener);
            folderIconIv = itemView.findViewById(R.id.folder_view_item_icon);
            folderCheck = itemView.findViewById(R.id.knowledge_item_select_cb);
        }
    }

    /**
     * Holder for the blank trailing row, built without a click listener.
     */
    public class FooterViewHolder extends KnowledgeEntityViewHolder {
        public FooterViewHolder(View itemView) {
            super(itemView);
        }
    }
}
