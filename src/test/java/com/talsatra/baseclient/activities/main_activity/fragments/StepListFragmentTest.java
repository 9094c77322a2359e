/*
 * Shows StepListFragment with three step names and index 1 selected, then clicks the third row. It
 * checks that exactly one IndexEvent, with index 2, reached the event bus and that the check moved
 * to that row. IndexListener records every posted index through its Subscribe method. The test
 * registers it after the fragment is added, and tearDown unregisters it so it does not stay on the
 * shared bus.
 */
package com.talsatra.baseclient.activities.main_activity.fragments;

import static org.junit.Assert.assertEquals;

import android.widget.ListView;

import androidx.fragment.app.FragmentActivity;

import com.talsatra.common.bus.FBEventBus;
import com.talsatra.common.bus.events.user.IndexEvent;

import org.greenrobot.eventbus.Subscribe;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;

import java.util.ArrayList;
import java.util.List;

/**
 * The step list of an annotated chat image: it opens on the current step, and picking a step
 * tells the image screen which layer to show.
 */
@RunWith(RobolectricTestRunner.class)
public class StepListFragmentTest {

    public static class IndexListener {
        /**
         * Indexes in the order the bus delivered them.
         */
        final List<Integer> picked = new ArrayList<>();

        @Subscribe
        public void onIndex(IndexEvent event) {
            picked.add(event.getIndex());
        }
    }

    private final IndexListener mListener = new IndexListener();

    @After
    public void tearDown() {
        FBEventBus.getBus().unregister(mListener);
    }

    @Test
    public void opensOnTheCurrentStepAndPostsThePickedOne() {
        FragmentActivity activity = Robolectric.buildActivity(FragmentActivity.class).setup().get();
        StepListFragment fragment = StepListFragment.newInstance(new String[]{"Close the valve", "Open the cover", "Check"}, 1, false);
        activity.getSupportFragmentManager().beginTransaction().add(android.R.id.content, fragment).commitNow();
        // Registered after the fragment is added, so anything posted while adding it is not
        // recorded.
        FBEventBus.getBus().register(mListener);

        // The fragment's root view is the ListView itself.
        ListView list = (ListView) fragment.requireView();
        assertEquals(3, list.getCount());
        assertEquals(1, list.getCheckedItemPosition());

        // Clicks position 2 with id 2, building that row's view from the adapter.
        list.performItemClick(list.getAdapter().getView(2, null, list), 2, 2);
        // Delivers anything the click posted to the main looper before the checks.
        ShadowLooper.idleMainLooper();

        assertEquals(List.of(2), mListener.picked);
        assertEquals(2, list.getCheckedItemPosition());
    }
}
