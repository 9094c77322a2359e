package com.talsatra.baseclient.activities.main_activity.fragments.chat;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.view.View;

import com.talsatra.common.quickBlox.messages.image.AnnotationsInfo;
import com.talsatra.common.views.annotations.AnnotationsImageFactory;

import java.util.List;

/**
 * A scale image screen that shows an image with one layer of its annotations drawn on it.
 */
public abstract class AbsAnnotationsScaleImageFragment extends AbsScaleImageFragment {

    /**
     * Whether the annotation icons may be read from the offline storage.
     */
    protected abstract boolean offlineAnnotationIconsAvailable();

    /**
     * Names the image's annotation files in the cache.
     */
    protected abstract String getTempFileIdentifier();

    /**
     * Renders the layer's annotations at the image's size into a cached file (one per image and
     * layer), draws them over a copy of the image and shows the result.
     */
    protected void createAnnotationsFile(Bitmap markerImage, int layer, List<AnnotationsInfo.AnnotationRequestModel> layerAnnotations) {
        mProgressBar.setVisibility(View.VISIBLE);
        String identifier = getTempFileIdentifier();
        AnnotationsImageFactory.getInstance().createAnnotationsImageFile(identifier,
                markerImage.getWidth(), markerImage.getHeight(), layerAnnotations,
                offlineAnnotationIconsAvailable(), "annotations_" + identifier + "_" + layer,
                file -> {
                    if (!isFragmentIsAlive()) {
                        return;
                    }
                    Bitmap annotations = BitmapFactory.decodeFile(file.getPath());
                    Bitmap image = markerImage.copy(Bitmap.Config.ARGB_8888, true);
                    if (annotations != null) {
                        new Canvas(image).drawBitmap(annotations, 0, 0, null);
                    }
                    loadBitmapToScaleImageView(image);
                });
    }
}
