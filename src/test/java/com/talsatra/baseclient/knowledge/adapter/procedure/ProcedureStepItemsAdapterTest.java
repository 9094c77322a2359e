/*
 * Checks that ProcedureStepItemsAdapter shows a procedure step's items. The step holds an audio
 * item and an Excel document. bind() calls onCreateViewHolder and onBindViewHolder directly with
 * the view type of each position. The tests then check the holder class, the bound name and icon,
 * and that taps reach the click listener, which records item names in mOpened.
 */
package com.talsatra.baseclient.knowledge.adapter.procedure;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.view.View;
import android.widget.FrameLayout;

import androidx.appcompat.view.ContextThemeWrapper;
import androidx.recyclerview.widget.RecyclerView;

import com.talsatra.baseclient.R;
import com.talsatra.baseclient.knowledge.adapter.view_holders.KnowledgeDetailsAudioViewHolder;
import com.talsatra.baseclient.knowledge.adapter.view_holders.KnowledgeDetailsDocumentViewHolder;
import com.talsatra.baseclient.knowledge.interfaces.KnowledgeActionClickListener;
import com.talsatra.common.communication.knowledgeServerInterface.entity.db.KnowledgeAudioEntityDB;
import com.talsatra.common.communication.knowledgeServerInterface.entity.db.KnowledgeBaseEntityDB;
import com.talsatra.common.communication.knowledgeServerInterface.entity.db.KnowledgeDocumentEntityDB;
import com.talsatra.common.communication.knowledgeServerInterface.entity.db.KnowledgeProcedureStepEntityDB;
import com.talsatra.common.persistence.KnowledgeStoreTest;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDrawable;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * A procedure step shows its items, each in the row of its kind: an audio row with its
 * name, a document row with the icon of its file type; a tap on a row opens its item.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = KnowledgeStoreTest.TestApplication.class)
public class ProcedureStepItemsAdapterTest {

    private final List<String> mOpened = new ArrayList<>();
    private ProcedureStepItemsAdapter mAdapter;
    private FrameLayout mParent;

    @Before
    public void setUp() {
        // Audio and document items carry the type strings the adapter's view types follow.
        KnowledgeAudioEntityDB audio = new KnowledgeAudioEntityDB();
        audio.setType("AUDIO");
        audio.setItemId(1);
        audio.setName("Pump noise");
        KnowledgeDocumentEntityDB document = new KnowledgeDocumentEntityDB();
        document.setType("DOCUMENT");
        // The EXCEL subtype is what the document row's icon assertion depends on.
        document.setSubType("EXCEL");
        document.setItemId(2);
        document.setName("Torque table");
        KnowledgeProcedureStepEntityDB step = new KnowledgeProcedureStepEntityDB();
        // List order fixes positions: audio at 0, document at 1.
        step.setStepItems(new ArrayList<>(Arrays.asList(audio, document)));

        // The cast gives the lambda its target type, KnowledgeActionClickListener over
        // KnowledgeBaseEntityDB.
        mAdapter = new ProcedureStepItemsAdapter((KnowledgeActionClickListener<KnowledgeBaseEntityDB>)
                (item, position) -> mOpened.add(item.getName()), step);
        mParent = new FrameLayout(new ContextThemeWrapper(RuntimeEnvironment.getApplication(), R.style.Theme_AppCompat));
    }

    private RecyclerView.ViewHolder bind(int position) {
        // The holder class comes from the view type of the position, which the casts in the tests
        // rely on.
        RecyclerView.ViewHolder holder = mAdapter.onCreateViewHolder(mParent, mAdapter.getItemViewType(position));
        mAdapter.onBindViewHolder(holder, position);
        return holder;
    }

    @Test
    public void stepItemsAreShownInTheRowsOfTheirKind() {
        // One row per step item: two items give a count of 2, with no extra row.
        assertEquals(2, mAdapter.getItemCount());

        // Position 0 is the audio item, bound into an audio holder that shows its name and keeps
        // it visible.
        KnowledgeDetailsAudioViewHolder audioRow = (KnowledgeDetailsAudioViewHolder) bind(0);
        assertEquals("Pump noise", audioRow.mAudioName.getText().toString());
        assertEquals(View.VISIBLE, audioRow.mAudioName.getVisibility());

        KnowledgeDetailsDocumentViewHolder documentRow = (KnowledgeDetailsDocumentViewHolder) bind(1);
        assertEquals("Torque table", documentRow.mDocumentName.getText().toString());
        // ShadowDrawable records the resource id the drawable was created from, so the assertion
        // checks that the EXCEL subtype chose R.drawable.ic_excel.
        ShadowDrawable icon = shadowOf(documentRow.mPlaceholder.getDrawable());
        assertEquals(R.drawable.ic_excel, icon.getCreatedFromResId());
    }

    @Test
    public void tapOnARowOpensItsItem() {
        KnowledgeDetailsDocumentViewHolder documentRow = (KnowledgeDetailsDocumentViewHolder) bind(1);
        // Both the whole row and its image container open the item, each recording the name once,
        // so two taps give two entries.
        documentRow.itemView.performClick();
        documentRow.mImageContainer.performClick();

        assertEquals(Arrays.asList("Torque table", "Torque table"), mOpened);
    }
}
