/*
 * Lists the sort orders for knowledge items, each pairing the type string that getType returns
 * with a localized label that toString returns; labels are read from the application context once,
 * when the enum class first initializes.
 */
package com.talsatra.baseclient.knowledge.model.enums.sort;

import androidx.annotation.StringRes;

import com.talsatra.baseclient.R;
import com.talsatra.common.BaseTalsaTraApplication;

public enum EKnowledgeSortType{

    VIEW("VIEWS", R.string.knowledge_sort_by_views),
    NAME("NAME", R.string.knowledge_sort_by_name),
    UPDATED("UPDATED", R.string.knowledge_sort_by_updated);

    @KnowledgeSortType
    private final String mType;
    private final String mDisplayName;

    EKnowledgeSortType(@KnowledgeSortType String type, @StringRes int displayNameId) {
        mType = type;
        mDisplayName = BaseTalsaTraApplication.getContext().getString(displayNameId);
    }

    @Override
    public String toString() {
        return mDisplayName;
    }

    @KnowledgeSortType
    public String getType() {
        return mType;
    }
}
