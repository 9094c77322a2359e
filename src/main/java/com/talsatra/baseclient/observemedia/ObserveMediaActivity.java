/*
 * start packs the item, parent, sort and filters into the intent. On a first creation, loadImages
 * reads them back, queries the database on a background pool, and narrows and orders the result
 * through selectImages. It then finds the clicked image's index and posts showImages to the UI
 * thread. showImages finishes the activity when no image remains, and otherwise places the image
 * list fragment in the container.
 */
package com.talsatra.baseclient.observemedia;

import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;

import androidx.annotation.Nullable;

import com.talsatra.baseclient.R;
import com.talsatra.baseclient.activities.base.ToolbarActivity;
import com.talsatra.baseclient.knowledge.util.KnowledgeUtil;
import com.talsatra.baseclient.knowledge.view.fragement.media.KnowledgeImageListObserveFragment;
import com.talsatra.common.communication.knowledgeServerInterface.entity.db.KnowledgeBaseEntityDB;
import com.talsatra.common.communication.knowledgeServerInterface.entity.db.KnowledgeImageEntityDB;
import com.talsatra.common.persistence.DataBaseManager;
import com.talsatra.common.utils.AndroidUtils;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

/**
 * Shows the images of a knowledge folder full screen, one page each, starting at the image that
 * was clicked. The images are in the folder's sort order; with filters, only the image subtypes
 * they name are shown.
 */
public class ObserveMediaActivity extends ToolbarActivity {

    private static final String EXTRA_ITEM_ID = "extra_item_id";
    private static final String EXTRA_PARENT_ID = "extra_parent_id";
    private static final String EXTRA_SORT_TYPE = "extra_sort_type";
    private static final String EXTRA_FILTERS = "extra_filters";
    /**
     * Sorts by the items' order index, the order the folder's owner gave them.
     */
    private static final String SORT_ORDER_IDX = "ORDER_IDX";

    /**
     * A null context does nothing. The boxed parentId is stored as a Serializable, so a null
     * parent survives and is read back with getSerializableExtra.
     */
    public static void start(@Nullable Context context, int itemId, @Nullable Integer parentId, String sortType, @Nullable ArrayList<String> filters) {
        if (context == null) {
            return;
        }
        context.startActivity(new Intent(context, ObserveMediaActivity.class)
                .putExtra(EXTRA_ITEM_ID, itemId)
                .putExtra(EXTRA_PARENT_ID, parentId)
                .putExtra(EXTRA_SORT_TYPE, sortType)
                .putStringArrayListExtra(EXTRA_FILTERS, filters));
    }

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_simple);
        // After recreation the fragment manager restores the pages itself.
        if (savedInstanceState == null) {
            loadImages();
        }
    }

    private void loadImages() {
        Intent intent = getIntent();
        // Without the extra, -1 is used.
        int itemId = intent.getIntExtra(EXTRA_ITEM_ID, -1);
        Integer parentId = (Integer) intent.getSerializableExtra(EXTRA_PARENT_ID);
        String sortType = intent.getStringExtra(EXTRA_SORT_TYPE);
        ArrayList<String> filters = intent.getStringArrayListExtra(EXTRA_FILTERS);

        AsyncTask.THREAD_POOL_EXECUTOR.execute(() -> {
            // An image at the knowledge root (no parent) is shown alone.
            List<KnowledgeBaseEntityDB> folderImages = parentId == null
                    ? DataBaseManager.getInstance().getKnowledgeEntitiesDbManager().getSelectedImagesByIdSync(Collections.singletonList(String.valueOf(itemId)))
                    : DataBaseManager.getInstance().getKnowledgeEntitiesDbManager().getAllImageItemsByParentIdSync(parentId);
            ArrayList<KnowledgeBaseEntityDB> images = selectImages(folderImages, sortType, filters);
            // Stays 0 when the clicked image was filtered out or not found, so the pager opens on
            // the first image. Example: ids [5, 9, 2] with itemId 9 give position 1.
            int position = 0;
            for (int i = 0; i < images.size(); i++) {
                // The null check comes first because comparing an Integer with an int unboxes it,
                // and a null Integer would throw.
                if (images.get(i).getItemId() != null && images.get(i).getItemId() == itemId) {
                    position = i;
                    break;
                }
            }
            // The posted lambda needs an effectively final copy of the index.
            final int initialPosition = position;
            // The fragment transaction has to run on the main thread, not on the pool thread.
            AndroidUtils.runOnUiThread(() -> showImages(images, initialPosition));
        });
    }

    private void showImages(ArrayList<KnowledgeBaseEntityDB> images, int initialPosition) {
        // Nothing to show, or the screen was left while the images loaded.
        if (isFinishing() || isDestroyed()) {
            return;
        }
        if (images.isEmpty()) {
            finish();
            return;
        }
        // The result can arrive after the state was saved, when commit would throw. Losing this
        // transaction then is accepted instead of crashing.
        getSupportFragmentManager().beginTransaction()
                .replace(R.id.fragments_container, KnowledgeImageListObserveFragment.Companion.newInstance(images, initialPosition))
                .commitAllowingStateLoss();
    }

    /**
     * The folder's images in the given sort order; with filters, only the subtypes they name.
     */
    static ArrayList<KnowledgeBaseEntityDB> selectImages(@Nullable List<KnowledgeBaseEntityDB> folderImages, String sortType,
                                                        @Nullable List<String> filters) {
        // Never returns null. Items that are not images are skipped, and a null or empty filter
        // list keeps every subtype.
        ArrayList<KnowledgeBaseEntityDB> images = new ArrayList<>();
        if (folderImages == null) {
            return images;
        }
        for (KnowledgeBaseEntityDB item : folderImages) {
            if (!(item instanceof KnowledgeImageEntityDB)) {
                continue;
            }
            if (filters != null && !filters.isEmpty() && !filters.contains(((KnowledgeImageEntityDB) item).getSubType())) {
                continue;
            }
            images.add(item);
        }
        // ORDER_IDX is ordered here. Every other sort type goes through
        // KnowledgeUtil.getComparator with false as its second argument.
        Comparator<KnowledgeBaseEntityDB> comparator = SORT_ORDER_IDX.equals(sortType)
                ? (first, second) -> Integer.compare(orderIndexOf(first), orderIndexOf(second))
                : KnowledgeUtil.getComparator(sortType, false);
        // Collections.sort is stable, so items that compare equal keep the database's order.
        Collections.sort(images, comparator);
        return images;
    }

    private static int orderIndexOf(KnowledgeBaseEntityDB item) {
        // A missing order index sorts last. Example: indices [2, null, 0] come out as 0, 2, null.
        return item.getOrderIndex() == null ? Integer.MAX_VALUE : item.getOrderIndex();
    }
}
