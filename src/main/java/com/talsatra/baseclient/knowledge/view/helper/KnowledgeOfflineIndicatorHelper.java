package com.talsatra.baseclient.knowledge.view.helper;

import android.view.View;
import android.widget.ImageView;

import androidx.annotation.Nullable;

import com.talsatra.baseclient.R;
import com.talsatra.common.communication.knowledgeServerInterface.entity.db.KnowledgeBaseEntityDB;

/**
 * The small offline badge of a knowledge item: shown while the item is kept offline, by the user
 * or by its folder's default; folders show none.
 */
public final class KnowledgeOfflineIndicatorHelper {

    private KnowledgeOfflineIndicatorHelper() {
    }

    public static void updateItemOfflineIndicator(@Nullable ImageView indicator, KnowledgeBaseEntityDB item, @Nullable String type) {
        if (indicator == null) {
            return;
        }
        boolean show = !"FOLDER".equals(type) && item.isAvailableOffline();
        if (show) {
            indicator.setImageResource(R.drawable.ic_offline_on);
        }
        indicator.setVisibility(show ? View.VISIBLE : View.GONE);
    }
}
