package com.talsatra.baseclient.knowledge.adapter.view_holders;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.talsatra.baseclient.R;
import com.talsatra.baseclient.adapters.viewholders.ChatViewHolder;

/**
 * A document row of the knowledge details list: the file type icon, name and description. The
 * description view is optional.
 */
public class KnowledgeDetailsDocumentViewHolder extends ChatViewHolder {

    public final View mImageContainer;
    public final ImageView mPlaceholder;
    public final TextView mDocumentName;
    public final TextView mDescription;

    public KnowledgeDetailsDocumentViewHolder(View view) {
        super(view);
        mImageContainer = view.findViewById(R.id.image_container);
        mPlaceholder = view.findViewById(R.id.image_placeholder);
        mDocumentName = view.findViewById(R.id.document_name);
        mDescription = view.findViewById(R.id.item_description);
    }
}
