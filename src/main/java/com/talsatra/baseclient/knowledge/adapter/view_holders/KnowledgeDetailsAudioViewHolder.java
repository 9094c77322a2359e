package com.talsatra.baseclient.knowledge.adapter.view_holders;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.talsatra.baseclient.R;
import com.talsatra.baseclient.adapters.viewholders.ChatViewHolder;

/**
 * An audio row of the knowledge details list: its icon, name and description. The description
 * view is optional.
 */
public class KnowledgeDetailsAudioViewHolder extends ChatViewHolder {

    public final View mImageContainer;
    public final ImageView mPlaceholder;
    public final TextView mAudioName;
    public final TextView mDescription;

    public KnowledgeDetailsAudioViewHolder(View view) {
        super(view);
        mImageContainer = view.findViewById(R.id.image_container);
        mPlaceholder = view.findViewById(R.id.image_placeholder);
        mAudioName = view.findViewById(R.id.audio_name);
        mDescription = view.findViewById(R.id.item_description);
    }
}
