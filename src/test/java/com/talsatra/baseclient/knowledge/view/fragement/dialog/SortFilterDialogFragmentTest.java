/*
 * Robolectric tests for the sort and filter dialog fragments: each is shown in a bare AppCompat
 * host, the host is recreated as a rotation would, and the row count of the rebuilt dialog's
 * content layout is checked. rowsAfterRecreate does the show, recreate and lookup, so each test
 * only builds its fragment and asserts on the rows.
 */
package com.talsatra.baseclient.knowledge.view.fragement.dialog;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.os.Bundle;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;

import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.DialogFragment;

import com.talsatra.baseclient.R;
import com.talsatra.baseclient.knowledge.model.enums.filter.EKnowledgeFilterType;
import com.talsatra.baseclient.knowledge.model.enums.sort.EKnowledgeSortType;
import com.talsatra.common.persistence.KnowledgeStoreTest;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;

import java.util.ArrayList;
import java.util.Collections;

/** The knowledge list's sort and filter sheets, recreated as a rotation does. */
@RunWith(RobolectricTestRunner.class)
@Config(application = KnowledgeStoreTest.TestApplication.class)
public class SortFilterDialogFragmentTest {

    public static class Host extends AppCompatActivity {
        @Override
        protected void onCreate(Bundle savedInstanceState) {
            // The theme is set before super.onCreate so AppCompat's views are created under an
            // AppCompat theme, which they require.
            setTheme(androidx.appcompat.R.style.Theme_AppCompat);
            super.onCreate(savedInstanceState);
        }
    }

    /** Shows the sheet, recreates its screen and gives the rows of the sheet shown then. */
    private ViewGroup rowsAfterRecreate(DialogFragment sheet) {
        ActivityController<Host> controller = Robolectric.buildActivity(Host.class).setup();
        sheet.show(controller.get().getSupportFragmentManager(), "sheet");
        // show() commits its transaction asynchronously, so the looper is drained to add the
        // fragment before the recreate saves state.
        shadowOf(Looper.getMainLooper()).idle();
        controller.recreate();
        shadowOf(Looper.getMainLooper()).idle();
        // The fragment is looked up by tag in the new activity because recreate rebuilds it from
        // saved state, so the rows come from restored arguments.
        DialogFragment shown = (DialogFragment) controller.get().getSupportFragmentManager().findFragmentByTag("sheet");
        return shown.getDialog().findViewById(R.id.content_layout);
    }

    @Test
    public void theSortSheetRecreatedStillListsItsChoices() {
        ViewGroup rows = rowsAfterRecreate(SortByDialogFragment.newInstance(
                new EKnowledgeSortType[]{EKnowledgeSortType.NAME, EKnowledgeSortType.UPDATED}, null, null));
        // Two sort types are passed in, so the restored sheet should have two rows.
        assertEquals(2, rows.getChildCount());
    }

    @Test
    public void theFilterSheetRecreatedStillListsItsChoicesWithTheLastOneTicked() {
        ViewGroup rows = rowsAfterRecreate(FilterByDialogFragment.newInstance(
                new EKnowledgeFilterType[]{EKnowledgeFilterType.PRIVATE, EKnowledgeFilterType.OFFLINE},
                new ArrayList<>(Collections.singletonList("OFFLINE")), null));
        assertEquals(2, rows.getChildCount());
        // Row 1 is OFFLINE, the only value in the selected list, so its tick icon should be
        // visible.
        assertEquals(View.VISIBLE, rows.getChildAt(1).findViewById(R.id.knowledge_sort_filter_icon).getVisibility());
    }
}
