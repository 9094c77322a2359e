/*
 * Drives KnowledgeEntitiesAdapter without a RecyclerView. The adapter is built over a folder, a
 * document and a document with a negative id, with listeners that append labelled events to
 * mEvents. bind() creates and binds a holder for a position. Each test then clicks views inside
 * that holder and compares the whole event list. JUnit makes a new instance per test, so mEvents
 * starts empty every time.
 */
package com.talsatra.baseclient.knowledge.adapter;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.view.View;
import android.widget.FrameLayout;

import androidx.appcompat.view.ContextThemeWrapper;
import androidx.recyclerview.widget.RecyclerView;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.talsatra.baseclient.R;
import com.talsatra.baseclient.knowledge.interfaces.IOnMultiSelectionListener;
import com.talsatra.baseclient.knowledge.interfaces.KnowledgeActionClickListener;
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
import java.util.List;

/**
 * A tap on a knowledge row opens it, a long press selects it (and taps then
 * toggle selection), the forward button forwards it; rows still uploading take no action.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = KnowledgeStoreTest.TestApplication.class)
public class KnowledgeEntitiesAdapterTest {

    /**
     * Events are kept in order and compared as a whole list, so both the sequence and the count of
     * callbacks matter.
     */
    private final List<String> mEvents = new ArrayList<>();
    private KnowledgeEntitiesAdapter mAdapter;
    private FrameLayout mParent;

    @Before
    public void setUp() {
        // The application sets up the image loader at start; the rows show previews through it.
        if (!ImageLoader.getInstance().isInited()) {
            // ImageLoader is a process-wide singleton, so the check skips init when an earlier
            // test in the same process has already set it up.
            ImageLoader.getInstance().init(ImageLoaderConfiguration.createDefault(RuntimeEnvironment.getApplication()));
        }
        KnowledgeActionClickListener<KnowledgeBaseEntityDB> clicks = new KnowledgeActionClickListener<KnowledgeBaseEntityDB>() {
            @Override
            public void onItemClick(KnowledgeBaseEntityDB item, Integer position) {
                mEvents.add("open " + item.getName());
            }

            @Override
            public void onItemForwardClick(KnowledgeBaseEntityDB item) {
                mEvents.add("forward " + item.getName());
            }
        };
        IOnMultiSelectionListener selection = new IOnMultiSelectionListener() {
            @Override
            public void onAttachmentSelection(KnowledgeBaseEntityDB item) {
                mEvents.add("select " + item.getName());
            }

            @Override
            public void onAttachmentDeselection(KnowledgeBaseEntityDB item) {
                mEvents.add("deselect " + item.getName());
            }
        };
        mAdapter = new KnowledgeEntitiesAdapter(clicks, selection);
        // Positions 0, 1 and 2 are the folder (id 1), the document "Manual" (id 2) and the
        // document with id -3, which uploadingRowTakesNoAction treats as a row still uploading.
        mAdapter.setData(Arrays.asList(
                entity(new KnowledgeFolderEntityDB(), 1, "FOLDER", "Pumps"),
                document(2, "Manual"),
                document(-3, "Uploading")));
        // Rows are inflated into this parent; the AppCompat theme wrapper supplies the theme the
        // row layouts are inflated with.
        mParent = new FrameLayout(new ContextThemeWrapper(RuntimeEnvironment.getApplication(), androidx.appcompat.R.style.Theme_AppCompat));
    }

    /**
     * Sets the fields the rows read on bind: id, type string, name and a fixed updated time of
     * 1000.
     */
    private static KnowledgeBaseEntityDB entity(KnowledgeBaseEntityDB entity, int id, String type, String name) {
        entity.setItemId(id);
        entity.setType(type);
        entity.setName(name);
        entity.setUpdated(1000L);
        return entity;
    }

    /**
     * Every document here gets the PDF subtype before the shared fields are filled.
     */
    private static KnowledgeBaseEntityDB document(int id, String name) {
        KnowledgeDocumentEntityDB document = new KnowledgeDocumentEntityDB();
        document.setSubType("PDF");
        return entity(document, id, "DOCUMENT", name);
    }

    /**
     * getItemViewType(position) decides which holder class createViewHolder builds; the cast
     * assumes every holder this adapter creates is a KnowledgeEntityViewHolder.
     */
    private RecyclerView.ViewHolder bind(int position) {
        RecyclerView.ViewHolder holder = mAdapter.createViewHolder(mParent, mAdapter.getItemViewType(position));
        mAdapter.bindViewHolder((KnowledgeEntitiesAdapter.KnowledgeEntityViewHolder) holder, position);
        return holder;
    }

    @Test
    public void foldersItemsAndFooterGetTheirRows() {
        // Three entities plus one footer gives 4, so position 3 is the footer row.
        assertEquals(4, mAdapter.getItemCount());
        assertTrue(bind(0) instanceof KnowledgeEntitiesAdapter.FolderViewHolder);
        assertTrue(bind(1) instanceof KnowledgeEntitiesAdapter.ItemViewHolder);
        assertTrue(bind(3) instanceof KnowledgeEntitiesAdapter.FooterViewHolder);
    }

    @Test
    public void tapOpensAndForwardForwards() {
        RecyclerView.ViewHolder row = bind(1);
        // Expected order is open, then forward, matching the two clicks one for one.
        row.itemView.findViewById(R.id.knowledge_item_main_container).performClick();
        row.itemView.findViewById(R.id.knowledge_item_forward_btn).performClick();
        assertEquals(Arrays.asList("open Manual", "forward Manual"), mEvents);
    }

    @Test
    public void longPressStartsSelectionAndTapThenToggles() {
        RecyclerView.ViewHolder row = bind(1);
        View container = row.itemView.findViewById(R.id.knowledge_item_main_container);
        // The long press emits select. The tap that follows on the same row emits deselect instead
        // of open, so after a long press the adapter treats taps as selection toggles.
        container.performLongClick();
        container.performClick();
        assertEquals(Arrays.asList("select Manual", "deselect Manual"), mEvents);
    }

    @Test
    public void uploadingRowTakesNoAction() {
        // Position 2 holds the id -3 document; neither the main container nor the forward button
        // records an event for it.
        RecyclerView.ViewHolder row = bind(2);
        row.itemView.findViewById(R.id.knowledge_item_main_container).performClick();
        row.itemView.findViewById(R.id.knowledge_item_forward_btn).performClick();
        assertTrue(mEvents.isEmpty());
    }

    @Test
    public void tappingTheHighlightedRowEndsItsPulse() {
        // Highlight id 2 matches "Manual" at position 1, so binding that row starts an animation
        // on its item view.
        mAdapter.setHighlightItemId(2);
        RecyclerView.ViewHolder row = bind(1);
        assertNotNull(row.itemView.getAnimation());
        row.itemView.findViewById(R.id.knowledge_item_main_container).performClick();
        // A freshly created holder bound after the tap has no animation, so the tap cleared the
        // highlight in the adapter, not only on the old view.
        assertNull(bind(1).itemView.getAnimation());
    }
}
