package com.talsatra.baseclient.knowledge.interfaces;

import android.view.View;

/**
 * Actions a user takes on one knowledge item in a list or on its details screen. position is the
 * item's place in the list, or its id on the details screen.
 */
public interface KnowledgeActionClickListener<T> {
    void onItemClick(T item, Integer position);

    default void onItemMenuClick(T item, View anchor, Integer position) {
    }

    default void onItemMoreInfoClick(T item, Integer position, Integer tabNumber) {
    }

    default void onItemLikeClick(T item, boolean liked, Integer position) {
    }

    default void onItemFavoritesClick(T item, boolean isFavorite, Integer position) {
    }

    default void onItemForwardClick(T item) {
    }

    default void onProcedureStartClick(T item) {
    }

    default void onItemOfflineClick(T item, Integer position) {
    }
}
