/*
 * Calls MainActivity.startAnnotationEditor from a plain activity and takes the intent it starts.
 * That intent then launches AnnotationEditorActivity, so the test can check the fragment it hosts
 * and that fragment's arguments. The message travels from intent extras into fragment arguments,
 * so ticket id 7 and the video flag are read back from the fragment rather than from the intent.
 */
package com.talsatra.baseclient.activities.main_activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;

import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.Fragment;

import com.talsatra.baseclient.R;
import com.talsatra.baseclient.activities.main_activity.fragments.AnnotationEditorFragment;
import com.talsatra.common.communication.ticketServerInterface.responses.Ticket;
import com.talsatra.common.persistence.KnowledgeStoreTest;
import com.talsatra.common.quickBlox.messages.image.ImageChatMessage;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.Shadows;
import org.robolectric.annotation.Config;

/**
 * The edit action of a chat image opens the annotation editor on that image's message.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = KnowledgeStoreTest.TestApplication.class)
public class MainActivityTest {

    @Test
    public void startAnnotationEditorOpensTheEditorOnTheMessage() {
        AppCompatActivity caller = Robolectric.buildActivity(AppCompatActivity.class).setup().get();
        // The 7 given here is expected back from getTicketId on the message read from the
        // fragment's arguments.
        ImageChatMessage message = new ImageChatMessage(7);

        MainActivity.startAnnotationEditor(caller, new Ticket(), true, message, false);

        // getNextStartedActivity only returns the recorded intent, so the editor is launched by
        // hand on the next lines.
        Intent started = Shadows.shadowOf(caller).getNextStartedActivity();
        assertEquals(AnnotationEditorActivity.class.getName(), started.getComponent().getClassName());
        AnnotationEditorActivity editorHost = Robolectric.buildActivity(AnnotationEditorActivity.class, started).setup().get();
        // The editor fragment must sit in fragment_container once setup has run.
        Fragment editor = editorHost.getSupportFragmentManager().findFragmentById(R.id.fragment_container);
        assertTrue(editor instanceof AnnotationEditorFragment);
        ImageChatMessage passed = (ImageChatMessage) editor.requireArguments().getSerializable(AnnotationEditorActivity.EXTRA_IMAGE_MESSAGE);
        assertEquals(7, passed.getTicketId());
        assertTrue(editor.requireArguments().getBoolean(AnnotationEditorActivity.EXTRA_SHOULD_MANAGE_VIDEO));
    }
}
