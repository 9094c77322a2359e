/*
 * Opens ImageStepsActivity with an image title and two StepModel entries in its intent extras,
 * then checks what it returns and how its action-bar title changes. open builds that intent and
 * runs the activity through setup. One test presses back and reads the result intent. Another
 * recreates the activity first, to see that the steps outlive it. The third clicks the reorder
 * menu item and idles the looper before reading the title.
 */
package com.talsatra.baseclient.activities.main_activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.widget.EditText;

import com.talsatra.baseclient.R;
import com.talsatra.baseclient.activities.main_activity.ImageStepsActivity.StepModel;
import com.talsatra.common.persistence.KnowledgeStoreTest;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;

import java.util.ArrayList;

/**
 * The steps of an annotated image open in ImageStepsActivity; leaving it hands back the
 * steps and the title as the user left it.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = KnowledgeStoreTest.TestApplication.class)
public class ImageStepsActivityTest {

    private ActivityController<ImageStepsActivity> open() {
        ArrayList<StepModel> steps = new ArrayList<>();
        // Two steps let the tests check both count and order: index 1 must still hold the second
        // text after the round trip.
        steps.add(new StepModel(1, "Close the valve"));
        steps.add(new StepModel(2, "Open the cover"));
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), ImageStepsActivity.class);
        intent.putExtra("ARG_IMAGE_TITLE", "Pump");
        intent.putParcelableArrayListExtra("ARG_DATA", steps);
        // setup takes the activity through create, start and resume, so its views and menu exist
        // when the tests use them.
        return Robolectric.buildActivity(ImageStepsActivity.class, intent).setup();
    }

    @Test
    public void backReturnsTheStepsAndTheEditedTitle() {
        ImageStepsActivity activity = open().get();
        EditText title = activity.findViewById(R.id.steps_image_title);
        assertEquals("Pump", title.getText().toString());
        // Changed before back, so the result must carry the edited text rather than the intent's.
        title.setText("Pump P-2");

        activity.onBackPressed();

        assertEquals(Activity.RESULT_OK, org.robolectric.Shadows.shadowOf(activity).getResultCode());
        Bundle result = org.robolectric.Shadows.shadowOf(activity).getResultIntent().getExtras();
        assertEquals("Pump P-2", result.getString("ARG_IMAGE_TITLE"));
        ArrayList<StepModel> steps = result.getParcelableArrayList("ARG_DATA");
        assertEquals("Open the cover", steps.get(1).getText());
        // No manual clear happened, so the key must be missing from the result altogether.
        assertFalse(result.containsKey("ARG_MANUALLY_CLEARED"));
    }

    @Test
    public void backAfterRecreationStillReturnsTheSteps() {
        // recreate replaces the activity with a new instance built from saved state. The steps
        // must still come back from that new instance.
        ImageStepsActivity activity = open().recreate().get();

        activity.onBackPressed();

        ArrayList<StepModel> steps = org.robolectric.Shadows.shadowOf(activity).getResultIntent().getExtras().getParcelableArrayList("ARG_DATA");
        assertEquals(2, steps.size());
        // After recreation the title is still the normal steps title, not the reorder one.
        assertEquals(activity.getString(R.string.steps_title), activity.getSupportActionBar().getTitle());
    }

    @Test
    public void reorderSwitchesTheTitle() {
        ImageStepsActivity activity = open().get();
        assertEquals(activity.getString(R.string.steps_title), activity.getSupportActionBar().getTitle());

        org.robolectric.Shadows.shadowOf(activity).clickMenuItem(R.id.reorder_steps);
        // Runs anything the menu click posted to the main looper before the title is read.
        org.robolectric.shadows.ShadowLooper.idleMainLooper();

        assertEquals(activity.getString(R.string.reorder_steps_title), activity.getSupportActionBar().getTitle());
    }
}
