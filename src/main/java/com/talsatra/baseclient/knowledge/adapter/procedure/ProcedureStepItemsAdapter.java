/*
 * Shows the items of one procedure step as a detailed knowledge list, filled with the step's items
 * at construction. It gives each item kind its own row layout through the parent's create hooks
 * and treats step actions as text rows. Text rows are bound to the description or, failing that,
 * the name. The selection hooks report no selection mode and no selected rows, so the parent never
 * marks a row as selected.
 */
package com.talsatra.baseclient.knowledge.adapter.procedure;

import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

import com.talsatra.baseclient.R;
import com.talsatra.baseclient.adapters.viewholders.ChatImageViewHolder;
import com.talsatra.baseclient.adapters.viewholders.ChatVideoViewHolder;
import com.talsatra.baseclient.adapters.viewholders.ChatViewHolder;
import com.talsatra.baseclient.knowledge.adapter.AbsKnowledgeDetailedAdapter;
import com.talsatra.baseclient.knowledge.adapter.view_holders.KnowledgeDetailsAudioViewHolder;
import com.talsatra.baseclient.knowledge.adapter.view_holders.KnowledgeDetailsDocumentViewHolder;
import com.talsatra.baseclient.knowledge.interfaces.KnowledgeActionClickListener;
import com.talsatra.common.communication.knowledgeServerInterface.entity.db.KnowledgeBaseEntityDB;
import com.talsatra.common.communication.knowledgeServerInterface.entity.db.KnowledgeProcedureStepActionEntityDB;
import com.talsatra.common.communication.knowledgeServerInterface.entity.db.KnowledgeProcedureStepEntityDB;
import com.talsatra.common.quickBlox.messages.AbsChatMessage;

import java.util.Collections;
import java.util.List;

/**
 * The items of one procedure step (texts, images, videos, audio, documents and actions), each in
 * its own row. It starts with the items the step holds, and the step screen's loader replaces them. Step
 * items are only opened, never selected.
 */
public class ProcedureStepItemsAdapter extends AbsKnowledgeDetailedAdapter {

    public ProcedureStepItemsAdapter(KnowledgeActionClickListener<KnowledgeBaseEntityDB> onItemClickListener,
                                     KnowledgeProcedureStepEntityDB procedureStep) {
        super(onItemClickListener);
        // A null step, or a step without items, leaves the list empty until items are added.
        if (procedureStep != null && procedureStep.getStepItems() != null) {
            addItems(procedureStep.getStepItems());
        }
    }

    /** An action (what the step asks for: a check, an entry, a scan...) shows as a text row of its label. */
    @Override
    protected int getItemType(KnowledgeBaseEntityDB item) {
        // Every other item keeps the type the parent assigns.
        return item instanceof KnowledgeProcedureStepActionEntityDB ? 2 : super.getItemType(item);
    }

    @Override
    protected void initTextLayout(RecyclerView.ViewHolder viewHolder, KnowledgeBaseEntityDB item, int position) {
        ChatViewHolder holder = (ChatViewHolder) viewHolder;
        // The whole row forwards taps to this adapter, and the tag set next tells the click
        // handler the row's position.
        holder.itemView.setOnClickListener(this);
        setTag(holder, null, position);
        // An empty description falls back to the name, and a null name becomes "", so the
        // highlight always gets text.
        String text = !TextUtils.isEmpty(item.getDescription()) ? item.getDescription() : item.getName();
        // Layouts without a content text view are left as they are.
        if (holder.mContentText != null) {
            initTextViewAndApplySearchHighlight(holder.mContentText, position, text == null ? "" : text, true);
        }
    }

    @Override
    protected ChatViewHolder createImageViewHolder(ViewGroup parent) {
        return new ChatImageViewHolder(inflate(parent, R.layout.knowledge_details_image_item));
    }

    @Override
    protected ChatViewHolder createVideoViewHolder(ViewGroup parent) {
        return new ChatVideoViewHolder(inflate(parent, R.layout.knowledge_details_video_item));
    }

    @Override
    protected ChatViewHolder createTextViewHolder(ViewGroup parent) {
        return new ChatViewHolder(inflate(parent, R.layout.knowledge_details_text_item));
    }

    @Override
    protected ChatViewHolder createAudioViewHolder(ViewGroup parent) {
        return new KnowledgeDetailsAudioViewHolder(inflate(parent, R.layout.knowledge_details_audio_item));
    }

    @Override
    protected ChatViewHolder createDocumentViewHolder(ViewGroup parent) {
        return new KnowledgeDetailsDocumentViewHolder(inflate(parent, R.layout.knowledge_details_document_item));
    }

    /**
     * Passing parent supplies its layout params, while false leaves attaching the view to the
     * RecyclerView.
     */
    private static View inflate(ViewGroup parent, int layoutId) {
        return LayoutInflater.from(parent.getContext()).inflate(layoutId, parent, false);
    }

    @Override
    protected boolean isInSelectionMode() {
        // Always false, so step rows behave as plain rows.
        return false;
    }

    @Override
    protected List<Integer> getSelectedItemPositions() {
        // No selected positions to draw; the returned list is immutable and shared.
        return Collections.emptyList();
    }

    @Override
    protected void onItemSelection(ChatViewHolder viewHolder, View view, AbsChatMessage.MessageType type) {
        // step items have no selection
    }
}
