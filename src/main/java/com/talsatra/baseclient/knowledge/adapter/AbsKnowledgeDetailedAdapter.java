/*
 * Binds knowledge items (text, image, video, audio, document) to RecyclerView rows. getItemType
 * turns each item's type string, and for images its subtype, into a numeric view type.
 * onCreateViewHolder asks the subclass for a matching holder, and onBindViewHolder casts holder
 * and item to the per-type layout method. Each non-text layout stores the row position as a view
 * tag and installs a click listener: outside selection mode it goes through onClick, which reads
 * the tag back and hands the item to the listener; in selection mode it reports a message type to
 * onItemSelection. The selection background is applied after every per-type bind.
 */
package com.talsatra.baseclient.knowledge.adapter;

import android.graphics.Color;
import android.text.SpannableString;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.talsatra.baseclient.R;
import com.talsatra.baseclient.activities.base.ILoaderAdapter;
import com.talsatra.baseclient.adapters.viewholders.ChatImageViewHolder;
import com.talsatra.baseclient.adapters.viewholders.ChatVideoViewHolder;
import com.talsatra.baseclient.adapters.viewholders.ChatViewHolder;
import com.talsatra.baseclient.knowledge.adapter.view_holders.KnowledgeDetailsAudioViewHolder;
import com.talsatra.baseclient.knowledge.adapter.view_holders.KnowledgeDetailsDocumentViewHolder;
import com.talsatra.baseclient.knowledge.interfaces.KnowledgeActionClickListener;
import com.talsatra.baseclient.knowledge.util.KnowledgeUtil;
import com.talsatra.common.communication.knowledgeServerInterface.entity.db.KnowledgeAudioEntityDB;
import com.talsatra.common.communication.knowledgeServerInterface.entity.db.KnowledgeBaseEntityDB;
import com.talsatra.common.communication.knowledgeServerInterface.entity.db.KnowledgeDocumentEntityDB;
import com.talsatra.common.communication.knowledgeServerInterface.entity.db.KnowledgeImageEntityDB;
import com.talsatra.common.communication.knowledgeServerInterface.entity.db.KnowledgeVideoEntityDB;
import com.talsatra.common.quickBlox.messages.AbsChatMessage;
import com.talsatra.common.utils.IntentUtil;
import com.talsatra.common.utils.Log;
import com.talsatra.common.utils.ResourcesManager;
import com.talsatra.common.utils.preview.PreviewHelper;
import com.talsatra.common.views.SearchableSimpleRecyclerViewListAdapter;

import java.util.List;

/**
 * Abstract base; subclasses supply the holders, the text layout and selection state, while the
 * list contents come from setData.
 */
public abstract class AbsKnowledgeDetailedAdapter extends SearchableSimpleRecyclerViewListAdapter<KnowledgeBaseEntityDB, RecyclerView.ViewHolder> implements View.OnClickListener, ILoaderAdapter<KnowledgeBaseEntityDB> {
    private static final String LOG_TAG = "AbsKnowledgeDetailedAdapter";
    /**
     * May be null; onClick only forwards a click when this is set.
     */
    protected KnowledgeActionClickListener<KnowledgeBaseEntityDB> mOnItemClickListener;
    /**
     * Overwritten with the parent of each onCreateViewHolder call, so it holds the most recent
     * one.
     */
    protected ViewGroup mParent;

    public AbsKnowledgeDetailedAdapter(KnowledgeActionClickListener<KnowledgeBaseEntityDB> onItemClickListener) {
        super();
        mOnItemClickListener = onItemClickListener;
        // Stable ids let RecyclerView match rows across data changes, which relies on getItemId
        // returning each item's own id.
        setHasStableIds(true);
    }

    /**
     * Text rows (view type 2) are bound entirely by the subclass; this class adds only the
     * selection background afterwards.
     */
    protected abstract void initTextLayout(RecyclerView.ViewHolder viewHolder, KnowledgeBaseEntityDB knowledgeBaseEntityDB, int position);

    protected abstract ChatViewHolder createImageViewHolder(ViewGroup parent);

    protected abstract ChatViewHolder createVideoViewHolder(ViewGroup parent);

    protected abstract ChatViewHolder createTextViewHolder(ViewGroup parent);

    protected abstract ChatViewHolder createAudioViewHolder(ViewGroup parent);

    protected abstract ChatViewHolder createDocumentViewHolder(ViewGroup parent);

    /**
     * Decides, on every click, whether a row is opened through onClick or reported to
     * onItemSelection.
     */
    protected abstract boolean isInSelectionMode();

    /**
     * Read on every bind to choose the row background, so it must return a list, even an empty
     * one.
     */
    protected abstract List<Integer> getSelectedItemPositions();

    /**
     * Receives the clicked holder, its root view and the message type matching the item kind.
     */
    protected abstract void onItemSelection(final ChatViewHolder viewHolder, View view, AbsChatMessage.MessageType type);

    /**
     * Item types: 0 image (and unknown), 1 video, 2 text, 4 audio, 5 document, 10 diagram, 12 HQ image.
     */
    @Override
    protected int getItemType(KnowledgeBaseEntityDB item) {
        // The switch on item.getType() requires a non-null type, because switching on a null
        // String throws NullPointerException. Types other than the five listed fall through to 0.
        String subType;
        switch (item.getType()) {
            case "TEXT":
                return 2;
            case "IMAGE":
                // Assumes every item typed "IMAGE" is a KnowledgeImageEntityDB; any other class
                // would throw ClassCastException here.
                subType = ((KnowledgeImageEntityDB) item).getSubType();
                // Only null counts as HQ here, so an empty subtype string is not "HQIMAGE" and
                // reaches return 0. For example, null gives 12, "DIAGRAM" gives 10 and "IMAGE"
                // gives 0.
                String subTypeOrHqImage = subType == null ? "HQIMAGE" : subType;
                switch (subTypeOrHqImage) {
                    case "HQIMAGE":
                        return 12;
                    case "DIAGRAM":
                        return 10;
                }
                return 0;
            case "VIDEO":
                return 1;
            case "AUDIO":
                return 4;
            case "DOCUMENT":
                return 5;
        }
        return 0;
    }

    @Override
    @NonNull
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        // Records the parent before the holder is created.
        mParent = parent;

        ChatViewHolder result;
        // Mirrors the numbers from getItemType; 10 and 12 share the image holder with 0, so all
        // three are bound by initImageViewLayout.
        if (viewType == 2) {
            result = createTextViewHolder(parent);
        } else if (viewType == 1) {
            result = createVideoViewHolder(parent);
        } else if (viewType == 12 || viewType == 10) {
            result = createImageViewHolder(parent);
        } else if (viewType == 4) {
            result = createAudioViewHolder(parent);
        } else if (viewType == 5) {
            result = createDocumentViewHolder(parent);
        } else if (viewType == 0) {
            // plain and unknown items use the image view holder
            result = createImageViewHolder(parent);
        } else {
            result = null;
        }
        // A view type outside the handled set, or a factory that returns null, both end in this
        // exception instead of a null holder.
        if (result == null) {
            throw new IllegalArgumentException("onCreateViewHolder Unsupported type in adapter! Type: " + viewType);
        }
        return result;
    }

    /**
     * @return the long id for the item in the <b>position</b>.
     */
    @Override
    public long getItemId(int position) {
        // Yields -1 when there is no item at the position; otherwise the item's own id is widened
        // to long.
        return (getItemAt(position) == null) ? -1 : getItemAt(position).getItemId();
    }

    /**
     * Turns a clicked view back into the row position that setTag stored. If the view itself has
     * no tag, its parent's tag is used. The result is null when neither holds an Integer; for
     * example, a container tagged 3 gives 3.
     */
    public Integer getItemIdxFromView(View view) {
        Object message = view.getTag();
        if (message == null) {
            message = ((View) view.getParent()).getTag(); // in case it is on the image view
        }
        return (message instanceof Integer) ? (Integer) message : null;
    }

    /**
     * Ignores a null item; otherwise passes the item together with its own id, not its position.
     */
    protected void onItemButtonClick(View view, KnowledgeBaseEntityDB item) {
        if (item == null) {
            return;
        }
        Integer id = item.getItemId();

        mOnItemClickListener.onItemClick(item, id);
    }

    @Override
    public void onClick(View v) {
        // The position comes from the view tag, so it is the one recorded at the last bind of that
        // row.
        Integer idx = getItemIdxFromView(v);
        if (idx != null && mOnItemClickListener != null)
        {
            onItemButtonClick(v, getItemAt(idx));
        }
    }

    /**
     * Filtering is turned off by leaving this empty, so a search string never narrows the list.
     */
    @Override
    public void filter(String filterString) {
        // no filtering for knowledge items (at all)
    }

    /**
     * Attaches the item position to the holder's view and, if given, to the image view.
     */
    protected void setTag(final RecyclerView.ViewHolder holder, View Image, final int position) {
        // Set on every bind because a recycled view is reused for new positions and would
        // otherwise report an old index.
        holder.itemView.setTag(position);

        if (null != Image) {
            Image.setTag(position);
        }
    }

    @Override
    public void setData(final List<KnowledgeBaseEntityDB> data) {
        // Replaces the whole list; null data leaves the adapter empty instead of failing.
        clear();
        if (data != null) {
            addItems(data);
        }
    }

    @Override
    protected void onBindViewHolder(RecyclerView.ViewHolder holder, KnowledgeBaseEntityDB item, int viewType, int position) {
        // Each cast assumes the subclass factories return the holder class that matches the view
        // type; a mismatch throws ClassCastException.
        if (viewType == 2) {
            initTextLayout(holder, item, position);
        } else if (viewType == 1) {
            initVideoViewLayout((ChatVideoViewHolder) holder, (KnowledgeVideoEntityDB) item, position);
        } else if (viewType == 12 || viewType == 10) {
            initImageViewLayout((ChatImageViewHolder) holder, (KnowledgeImageEntityDB) item, position);
        } else if (viewType == 4) {
            initAudioViewLayout((KnowledgeDetailsAudioViewHolder) holder, (KnowledgeAudioEntityDB) item, position);
        } else if (viewType == 5) {
            initDocumentViewLayout((KnowledgeDetailsDocumentViewHolder) holder, (KnowledgeDocumentEntityDB) item, position);
        } else if (viewType == 0) {
            // plain and unknown items are shown as image items
            initImageViewLayout((ChatImageViewHolder) holder, (KnowledgeImageEntityDB) item, position);
        }

        // for selection
        if (getSelectedItemPositions().contains(position)) {
            // Both branches are needed because a recycled holder may still carry the highlight
            // from the item it showed before.
            holder.itemView.setBackgroundColor(ResourcesManager.getColor(R.color.material_blue_grey_800));
        } else {
            holder.itemView.setBackgroundColor(Color.TRANSPARENT);
        }
    }

    private void initImageViewLayout(final ChatImageViewHolder holder, KnowledgeImageEntityDB imageEntity, final int position) {
        // One listener serves both the row and the image container, so a click on either one acts
        // the same way.
        View.OnClickListener onClickListener = view -> {
            if (!isInSelectionMode()) {
                onClick(view);
            } else {
                // Null or empty subtype maps to HQImage, "DIAGRAM" to Diagram, "IMAGE" to Image,
                // and any other value also to HQImage. Unlike getItemType, an empty string counts
                // as HQ here.
                String type = imageEntity.getSubType();
                if (TextUtils.isEmpty(type)) {
                    // a missing subtype is treated as a high-quality image
                    type = "HQIMAGE";
                }
                AbsChatMessage.MessageType messageType;
                if (type.equals("DIAGRAM")) {
                    messageType = AbsChatMessage.MessageType.Diagram;
                } else if (type.equals("IMAGE")) {
                    messageType = AbsChatMessage.MessageType.Image;
                } else {
                    messageType = AbsChatMessage.MessageType.HQImage;
                }
                onItemSelection(holder, holder.itemView, messageType);
            }
        };
        holder.itemView.setOnClickListener(onClickListener);
        // The container gets the listener too; getItemIdxFromView can read its tag, which setTag
        // sets just below.
        holder.baseImageViewHolder.imageContainer.setOnClickListener(onClickListener);

        setTag(holder, holder.baseImageViewHolder.imageContainer, position);

        // The address comes from the view URI and the offline flag through IntentUtil.prepareUri,
        // then becomes a string for the preview loader.
        String imageUrl = IntentUtil.prepareUri(imageEntity.getUriForView(), imageEntity.isAvailableOffline()).toString();

        holder.baseImageViewHolder.imageContainer.setVisibility(View.VISIBLE);

        // When the address is empty the method stops here, after making the container visible, so
        // the description, watermark, layer icon and image are left unchanged.
        if (TextUtils.isEmpty(imageUrl)) {

            return;
        }
        String description = imageEntity.getDescription();

        // The description is only shown when it is non-empty, and it is hidden otherwise so a
        // recycled row does not keep old text.
        if (!TextUtils.isEmpty(description)) {
            holder.baseImageViewHolder.imageDescription.setVisibility(View.VISIBLE);
            initTextViewAndApplySearchHighlight(holder.baseImageViewHolder.imageDescription, position, description, true);
        } else {
            holder.baseImageViewHolder.imageDescription.setVisibility(View.GONE);
        }

        // A result of 0 means there is no watermark resource for this image.
        int iconImageId = KnowledgeUtil.getImageTypeWatermarkImage(imageEntity);
        // The watermark and layer icon views may be absent from some holder layouts, hence the
        // null checks.
        if (holder.waterMarkImage != null) {
            if (iconImageId != 0) {
                holder.waterMarkImage.setVisibility(View.VISIBLE);
                holder.waterMarkImage.setImageResource(iconImageId);
            } else {
                holder.waterMarkImage.setVisibility(View.GONE);
            }
        }
        // Without layers the icon is made invisible but keeps its space
        if (holder.layerIcon != null) {
            boolean haveLayers = KnowledgeUtil.isKnowledgeImageEntityDBHasLayers(imageEntity);
            holder.layerIcon.setVisibility(haveLayers ? View.VISIBLE : View.INVISIBLE);
        }

        // Loading goes to PreviewHelper with shrinkToFitWidth off and the placeholder passed as
        // the progress view.
        displayImageAndAnnotations(imageEntity, imageUrl, holder.baseImageViewHolder.image, holder.baseImageViewHolder.annotationsImage, false, holder.baseImageViewHolder.placeholder);

    }

    protected void showOrHideLayersIcon(View layersIcon, boolean haveLayers) {
    }

    private void displayImageAndAnnotations(KnowledgeImageEntityDB imageEntity, String imageUrl, ImageView imageView, ImageView annotationsImageView,
                                            boolean shrinkToFitWidth, View progressBar) {
        PreviewHelper.displayImageAndAnnotations(imageEntity, imageUrl, imageView, annotationsImageView, shrinkToFitWidth, progressBar);
    }

    /**
     * Same click and tag wiring as images, but in selection mode it always reports Video.
     */
    private void initVideoViewLayout(final ChatVideoViewHolder holder, KnowledgeVideoEntityDB videoEntity, final int position) {
        View.OnClickListener onClickListener = view -> {
            if (!isInSelectionMode()) {
                onClick(view);
            } else {
                onItemSelection(holder, holder.itemView, AbsChatMessage.MessageType.Video);
            }
        };
        holder.itemView.setOnClickListener(onClickListener);

        holder.baseVideoViewHolder.imageContainer.setOnClickListener(onClickListener);

        setTag(holder, holder.baseVideoViewHolder.imageContainer, position);

        String thumbnailUrl = videoEntity.getThumbnail();
        holder.baseVideoViewHolder.imageContainer.setVisibility(View.VISIBLE);
        // Clears the previous bitmap and shows the placeholder before loading, so a recycled row
        // does not flash an old thumbnail.
        holder.baseVideoViewHolder.image.setImageResource(android.R.color.transparent);
        holder.baseVideoViewHolder.placeholder.setVisibility(View.VISIBLE);

        String description = videoEntity.getDescription();
        if (!TextUtils.isEmpty(description)) {
            holder.baseVideoViewHolder.videoDescription.setVisibility(View.VISIBLE);
            // The description is wrapped in a SpannableString because the marking helper works on
            // spans.
            SpannableString spannableTittle = new SpannableString(description);
            com.talsatra.common.utils.TextUtils.initTextAndApplyMarking(holder.baseVideoViewHolder.videoDescription, spannableTittle);
        } else {
            holder.baseVideoViewHolder.videoDescription.setVisibility(View.GONE);
        }

        // The image is hidden before the hand-off; PreviewHelper gets the thumbnail and video
        // addresses together with the image, placeholder and size views.
        holder.baseVideoViewHolder.image.setVisibility(View.INVISIBLE);

        String videoUrl = videoEntity.getUriForView();
        PreviewHelper.displayVideoPreview(thumbnailUrl, videoUrl, holder.baseVideoViewHolder.image, holder.baseVideoViewHolder.placeholder, holder.baseVideoViewHolder.videoSizeDebugTv);
    }

    /**
     * Wires clicks and tags like the other kinds, then leaves the visible content to
     * initAudioChatMessageLayout.
     */
    private void initAudioViewLayout(final KnowledgeDetailsAudioViewHolder holder, KnowledgeAudioEntityDB audioEntity, final int position) {
        View.OnClickListener onClickListener = view -> {
            if (!isInSelectionMode()) {
                onClick(view);
            } else {
                onItemSelection(holder, holder.itemView, AbsChatMessage.MessageType.AUDIO);
            }
        };
        holder.itemView.setOnClickListener(onClickListener);
        holder.mImageContainer.setOnClickListener(onClickListener);

        setTag(holder, holder.mImageContainer, position);
        initAudioChatMessageLayout(audioEntity, holder);
    }

    /**
     * Protected so subclasses can change how an audio row's content is shown. The name goes
     * through the marking helper, while the optional description is set as plain text.
     */
    protected void initAudioChatMessageLayout(KnowledgeAudioEntityDB audioEntity, KnowledgeDetailsAudioViewHolder holder) {
        holder.mImageContainer.setVisibility(View.VISIBLE);
        holder.mPlaceholder.setVisibility(View.VISIBLE);

        String name = audioEntity.getName();
        if (!TextUtils.isEmpty(name)) {
            holder.mAudioName.setVisibility(View.VISIBLE);
            SpannableString spannableTittle = new SpannableString(name);
            com.talsatra.common.utils.TextUtils.initTextAndApplyMarking(holder.mAudioName, spannableTittle);
        } else {
            holder.mAudioName.setVisibility(View.GONE);
        }

        // The description view is optional in audio layouts; when present it is hidden for an
        // empty description.
        if (holder.mDescription != null) {
            String description = audioEntity.getDescription();
            if (!TextUtils.isEmpty(description)) {
                holder.mDescription.setVisibility(View.VISIBLE);
                holder.mDescription.setText(audioEntity.getDescription());
            } else {
                holder.mDescription.setVisibility(View.GONE);
            }
        }
    }

    /**
     * Document rows follow the audio pattern, with the file-type icon set after the content
     * layout.
     */
    private void initDocumentViewLayout(final KnowledgeDetailsDocumentViewHolder holder, KnowledgeDocumentEntityDB documentEntity, final int position) {
        View.OnClickListener onClickListener = view -> {
            if (!isInSelectionMode()) {
                onClick(view);
            } else {
                onItemSelection(holder, holder.itemView, AbsChatMessage.MessageType.DOCUMENT);
            }
        };
        holder.itemView.setOnClickListener(onClickListener);
        holder.mImageContainer.setOnClickListener(onClickListener);

        setTag(holder, holder.mImageContainer, position);
        initDocumentChatMessageLayout(documentEntity, holder);
        // Runs after initDocumentChatMessageLayout, so the subtype icon is what the placeholder
        // ends up showing.
        holder.mPlaceholder.setImageResource(getDocumentPlaceHolderIcon(documentEntity));
    }

    /**
     * Protected for subclasses; empty names and descriptions are hidden so recycled rows do not
     * keep stale text.
     */
    protected void initDocumentChatMessageLayout(KnowledgeDocumentEntityDB documentEntity, KnowledgeDetailsDocumentViewHolder holder) {
        holder.mImageContainer.setVisibility(View.VISIBLE);
        holder.mPlaceholder.setVisibility(View.VISIBLE);

        String name = documentEntity.getName();
        if (!TextUtils.isEmpty(name)) {
            holder.mDocumentName.setVisibility(View.VISIBLE);
            holder.mDocumentName.setText(name);
        } else {
            holder.mDocumentName.setVisibility(View.GONE);
        }

        if (holder.mDescription != null) {
            String description = documentEntity.getDescription();
            if (!TextUtils.isEmpty(description)) {
                holder.mDescription.setVisibility(View.VISIBLE);
                holder.mDescription.setText(documentEntity.getDescription());
            } else {
                holder.mDescription.setVisibility(View.GONE);
            }
        }
    }

    /**
     * @param documentEntity KnowledgeDocumentEntityDB
     * @return fileType icon Resource Id
     */
    protected int getDocumentPlaceHolderIcon(KnowledgeDocumentEntityDB documentEntity) {
        // Matching is exact and case-sensitive: "PDF" gives ic_pdf, while "pdf" or an unlisted
        // value such as "ZIP" gives ic_unknown without logging. Only a null subtype is logged
        // before falling back.
        String type = documentEntity.getSubType();
        if (type == null) {
            Log.e(LOG_TAG, "KnowledgeDocumentEntityDB with id " + documentEntity.getItemId() + " has no subtype value");
            return R.drawable.ic_unknown;
        }
        int iconId = R.drawable.ic_unknown;
        switch (type) {
            case "PDF":
                iconId = R.drawable.ic_pdf;
                break;
            case "WORD":
                iconId = R.drawable.ic_word;
                break;
            case "EXCEL":
                iconId = R.drawable.ic_excel;
                break;
            case "POWER_POINT":
                iconId = R.drawable.ic_powerpoint;
                break;
            case "TEXT":
                iconId = R.drawable.ic_text;
                break;
        }
        return iconId;
    }

}
