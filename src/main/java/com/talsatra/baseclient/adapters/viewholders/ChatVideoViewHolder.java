package com.talsatra.baseclient.adapters.viewholders;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.talsatra.baseclient.R;

/**
 * A video row: the thumbnail, its placeholder while the thumbnail loads, and the description. A
 * view missing from the inflated layout stays null.
 */
public class ChatVideoViewHolder extends ChatViewHolder {

    public final BaseVideoViewHolder baseVideoViewHolder;

    public ChatVideoViewHolder(View view) {
        super(view);
        baseVideoViewHolder = new BaseVideoViewHolder(view);
    }

    public static class BaseVideoViewHolder {
        public final View imageContainer;
        public final ImageView image;
        public final View placeholder;
        public final TextView videoDescription;
        /**
         * Shows the video's size in debug layouts; absent elsewhere.
         */
        public final TextView videoSizeDebugTv;

        public BaseVideoViewHolder(View view) {
            imageContainer = view.findViewById(R.id.image_container);
            image = view.findViewById(R.id.image);
            placeholder = view.findViewById(R.id.image_placeholder);
            videoDescription = view.findViewById(R.id.video_description);
            videoSizeDebugTv = view.findViewById(R.id.video_size_debug_tv);
        }
    }
}
