/*
 * A SearchView subclass that adds no behaviour; its three constructors pass straight to
 * SearchView, so it can be built in code or inflated from XML, with or without a default style
 * attribute.
 */
package com.talsatra.baseclient.views;

import android.content.Context;
import android.util.AttributeSet;

import androidx.appcompat.widget.SearchView;

/**
 * The search field of the ToolbarActivity's search toolbar.
 */
public class CustomMaterialSearchView extends SearchView {
    public CustomMaterialSearchView(Context context) {
        super(context);
    }

    public CustomMaterialSearchView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public CustomMaterialSearchView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }
}
