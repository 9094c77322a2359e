package com.talsatra.baseclient.knowledge.view.fragement;

import androidx.annotation.Nullable;

import com.metaio.permissions.IPermissionProxy;
import com.talsatra.baseclient.knowledge.interfaces.KnowledgeActionClickListener;
import com.talsatra.common.communication.knowledgeServerInterface.entity.db.KnowledgeBaseEntityDB;

import java.util.List;

/**
 * The members that the subclasses of KnowledgeBaseEntityDBFragment and
 * ToolbarKnowledgeBaseEntityDBFragment call, written once for both.
 */
public interface IKnowledgeEntityDBScreen extends KnowledgeActionClickListener<KnowledgeBaseEntityDB> {

    KnowledgeEntityDBFragmentHelper getKnowledgeEntityDBHelper();

    default boolean isOpenedProgressBarIsShow() {
        return KnowledgeEntityDBFragmentHelper.isProgressDialogShowing();
    }

    default boolean isFragmentIsAlive() {
        return getKnowledgeEntityDBHelper().isFragmentAlive();
    }

    default boolean isWithBackNavigation() {
        return false;
    }

    default boolean isForwardingAllowed() {
        return true;
    }

    default void scheduleFetchSizeJobIfNeeded(KnowledgeBaseEntityDB item) {
        KnowledgeEntityDBFragmentHelper.scheduleFetchSizeJobIfNeeded(item);
    }

    /**
     * A row's like and star are posted for the item, as its details screen posts them.
     */
    @Override
    default void onItemLikeClick(KnowledgeBaseEntityDB item, boolean liked, Integer position) {
        item.setSelfLiked(liked);
        getKnowledgeEntityDBHelper().postAction(item, "LIKE", liked);
    }

    @Override
    default void onItemFavoritesClick(KnowledgeBaseEntityDB item, boolean isFavorite, Integer position) {
        item.setMyFavorite(isFavorite);
        getKnowledgeEntityDBHelper().postAction(item, "FAVORITE", isFavorite);
    }

    /**
     * Shares the item into a workbox picked for it.
     */
    @Override
    default void onItemForwardClick(KnowledgeBaseEntityDB item) {
        getKnowledgeEntityDBHelper().forwardItem(item, false);
    }

    /**
     * Starts the procedure in a new workbox of its own.
     */
    @Override
    default void onProcedureStartClick(KnowledgeBaseEntityDB item) {
        getKnowledgeEntityDBHelper().forwardItem(item, true);
    }

    /**
     * Saves the items offline, or removes their offline files.
     */
    default void onOfflineMultiSelect(List<KnowledgeBaseEntityDB> items, boolean saveOffline) {
        getKnowledgeEntityDBHelper().onOfflineMultiSelect(items, saveOffline);
    }

    @Nullable
    default IPermissionProxy getPermissionProxy() {
        return getKnowledgeEntityDBHelper().getPermissionProxy();
    }
}
