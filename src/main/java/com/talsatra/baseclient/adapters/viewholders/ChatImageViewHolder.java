package com.talsatra.baseclient.adapters.viewholders;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.talsatra.baseclient.R;

/**
 * An image row: the image with its annotations drawn over it, its description, and the watermark
 * and layers icons. A view missing from the inflated layout stays null.
 */
public class ChatImageViewHolder extends ChatViewHolder {

    public final BaseImageViewHolder baseImageViewHolder;
    public final ImageView waterMarkImage;
    public final View layerIcon;

    public ChatImageViewHolder(View view) {
        super(view);
        baseImageViewHolder = new BaseImageViewHolder(view);
        waterMarkImage = view.findViewById(R.id.water_mark_image);
        layerIcon = view.findViewById(R.id.layers_icon);
    }

    public static class BaseImageViewHolder {
        public final View imageContainer;
        public final ImageView image;
        public final ImageView annotationsImage;
        public final TextView imageDescription;
        public final View placeholder;

        public BaseImageViewHolder(View view) {
            imageContainer = view.findViewById(R.id.image_container);
            image = view.findViewById(R.id.image);
            annotationsImage = view.findViewById(R.id.annotations_image);
            imageDescription = view.findViewById(R.id.image_description);
            placeholder = view.findViewById(R.id.image_placeholder);
        }
    }
}
