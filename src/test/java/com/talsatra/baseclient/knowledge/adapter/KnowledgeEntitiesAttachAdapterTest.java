/*
 * Checks the tap behaviour of KnowledgeEntitiesAttachAdapter in multi-select and single-select
 * modes. Each adapter holds a folder at position 0 and a document at position 1. Its listeners log
 * "open", "pick" and "unpick" into the shared mEvents list. tap() builds and binds a new holder on
 * every call, so any state that carries from one tap to the next must live in the adapter.
 */
package com.talsatra.baseclient.knowledge.adapter;

import static org.junit.Assert.assertEquals;

import android.widget.FrameLayout;

import androidx.appcompat.view.ContextThemeWrapper;
import androidx.recyclerview.widget.RecyclerView;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.talsatra.baseclient.R;
import com.talsatra.baseclient.knowledge.interfaces.KnowledgeActionClickListener;
import com.talsatra.baseclient.knowledge.knowledgePicker.KnowledgeItemSelectListener;
import com.talsatra.common.communication.knowledgeServerInterface.entity.db.KnowledgeBaseEntityDB;
import com.talsatra.common.communication.knowledgeServerInterface.entity.db.KnowledgeDocumentEntityDB;
import com.talsatra.common.communication.knowledgeServerInterface.entity.db.KnowledgeFolderEntityDB;
import com.talsatra.common.persistence.KnowledgeStoreTest;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

/**
 * Attaching knowledge to a workbox: on the pick screens a tap on an item toggles it in the
 * picked list, while a folder (when folders may not be picked) still opens.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = KnowledgeStoreTest.TestApplication.class)
public class KnowledgeEntitiesAttachAdapterTest {

    private final List<String> mEvents = new ArrayList<>();
    private FrameLayout mParent;

    @Before
    public void setUp() {
        // Skips init when an earlier test in this process already set up the shared image loader.
        if (!ImageLoader.getInstance().isInited()) {
            ImageLoader.getInstance().init(ImageLoaderConfiguration.createDefault(RuntimeEnvironment.getApplication()));
        }
        // Row layouts inflate into this parent under the AppCompat theme the wrapper supplies.
        mParent = new FrameLayout(new ContextThemeWrapper(RuntimeEnvironment.getApplication(), androidx.appcompat.R.style.Theme_AppCompat));
    }

    private KnowledgeEntitiesAttachAdapter adapter(boolean isMultiSelect) {
        // Single-method lambda for the click listener; only opening is logged through it.
        KnowledgeActionClickListener<KnowledgeBaseEntityDB> clicks = (item, position) -> mEvents.add("open " + item.getName());
        KnowledgeItemSelectListener picks = new KnowledgeItemSelectListener() {
            @Override
            public void onItemSelect(KnowledgeBaseEntityDB item) {
                mEvents.add("pick " + item.getName());
            }

            @Override
            public void onItemDeselect(KnowledgeBaseEntityDB item) {
                mEvents.add("unpick " + item.getName());
            }
        };
        // The second listener is null here, so the taps in these tests can reach only the clicks
        // and picks listeners; isMultiSelect is the only setting that differs between the two
        // tests.
        KnowledgeEntitiesAttachAdapter adapter = new KnowledgeEntitiesAttachAdapter(clicks, null, picks, false,
                Collections.emptyList(), isMultiSelect);
        KnowledgeFolderEntityDB folder = new KnowledgeFolderEntityDB();
        folder.setItemId(1);
        folder.setType("FOLDER");
        folder.setName("Pumps");
        folder.setUpdated(1000L);
        KnowledgeDocumentEntityDB document = new KnowledgeDocumentEntityDB();
        document.setSubType("PDF");
        document.setItemId(2);
        document.setType("DOCUMENT");
        document.setName("Manual");
        document.setUpdated(1000L);
        // Data order fixes positions: the folder "Pumps" is 0 and the document "Manual" is 1.
        adapter.setData(Arrays.asList(folder, document));
        return adapter;
    }

    private void tap(KnowledgeEntitiesAttachAdapter adapter, int position) {
        // A new holder per tap means a second tap on the same position sees only what the adapter
        // kept from the first.
        RecyclerView.ViewHolder holder = adapter.createViewHolder(mParent, adapter.getItemViewType(position));
        adapter.bindViewHolder((KnowledgeEntitiesAdapter.KnowledgeEntityViewHolder) holder, position);
        holder.itemView.findViewById(R.id.knowledge_item_main_container).performClick();
    }

    @Test
    public void multiSelectTapsToggleItemsAndFoldersStillOpen() {
        KnowledgeEntitiesAttachAdapter adapter = adapter(true);
        // First tap picks "Manual", the second unpicks it, and the folder tap at position 0 still
        // opens instead of picking.
        tap(adapter, 1);
        tap(adapter, 1);
        tap(adapter, 0);
        assertEquals(Arrays.asList("pick Manual", "unpick Manual", "open Pumps"), mEvents);
    }

    @Test
    public void singleSelectTapOpensTheItem() {
        // With multi-select off, tapping the document opens it instead of picking it.
        tap(adapter(false), 1);
        assertEquals(Collections.singletonList("open Manual"), mEvents);
    }
}
