/*
 * Base for list items such as spaces. It declares the shared metadata getters and requires
 * Comparable and Parcelable.
 */
package com.talsatra.common.entities.tools.cosmic;

import android.os.Parcelable;

import androidx.annotation.NonNull;

import java.io.Serializable;

public abstract class ToolsItemListEntity<T> implements Serializable, Comparable<T>, Parcelable {

    public abstract Integer getId();

    public abstract String getName();

    public abstract Long getUpdated();

    public abstract String getOwner();

    public abstract String getDescription();

    public abstract String getThumbnail();

    public int compareTo(@NonNull T lhs, T rhs) {
        // Orders two items by updated, newest first: rhs 20 and lhs 10 give 1.
        long diffUpdates = ((ToolsItemListEntity) rhs).getUpdated() - ((ToolsItemListEntity) lhs).getUpdated();
        return (diffUpdates < 0) ? -1 : (diffUpdates > 0) ? 1 : 0;
    }
}
