package com.talsatra.common.views.annotations.models;

import android.graphics.Bitmap;

import com.talsatra.common.quickBlox.messages.image.AnnotationsInfo;

/**
 * One annotation drawn alone on an image-sized bitmap, with the model it was drawn from.
 */
public class ArAnnotationItem {

    private final Bitmap mBitmap;
    private final AnnotationsInfo.AnnotationRequestModel mModel;

    public ArAnnotationItem(Bitmap bitmap, AnnotationsInfo.AnnotationRequestModel model) {
        mBitmap = bitmap;
        mModel = model;
    }

    public Bitmap getBitmap() {
        return mBitmap;
    }

    public AnnotationsInfo.AnnotationRequestModel getModel() {
        return mModel;
    }
}
