package com.talsatra.baseclient.activities.main_activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.widget.FrameLayout;

import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.Fragment;

import com.talsatra.baseclient.R;
import com.talsatra.baseclient.activities.main_activity.fragments.AnnotationEditorFragment;
import com.talsatra.common.communication.ticketServerInterface.responses.Ticket;
import com.talsatra.common.quickBlox.messages.image.ImageChatMessage;

/**
 * The knowledge module's main screen. Pushes that reach its fragments are handled here rather
 * than handed back as a result (NotificationHandleBaseFragment), and it hosts the annotation
 * editor for an image of a ticket's chat.
 */
public class MainActivity extends AppCompatActivity {

    public static final String EXTRA_TICKET = "extra_ticket";
    public static final String EXTRA_SHOULD_MANAGE_VIDEO = "extra_should_manage_video";
    public static final String EXTRA_IMAGE_MESSAGE = "extra_image_message";
    public static final String EXTRA_IS_INTERNAL_MESSAGE = "extra_is_internal_message";

    /**
     * Opens the annotation editor on the image message; the editor gets the extras as its
     * arguments.
     */
    public static void startAnnotationEditor(Activity activity, Ticket ticket, boolean shouldManageVideo, ImageChatMessage message, boolean isInternalMessage) {
        Intent intent = new Intent(activity, MainActivity.class)
                .putExtra(EXTRA_TICKET, ticket)
                .putExtra(EXTRA_SHOULD_MANAGE_VIDEO, shouldManageVideo)
                .putExtra(EXTRA_IMAGE_MESSAGE, message)
                .putExtra(EXTRA_IS_INTERNAL_MESSAGE, isInternalMessage);
        activity.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        FrameLayout container = new FrameLayout(this);
        container.setId(R.id.fragment_container);
        setContentView(container);
        // After recreation the fragment manager restores the editor itself.
        if (savedInstanceState == null && getIntent().hasExtra(EXTRA_IMAGE_MESSAGE)) {
            Fragment editor = new AnnotationEditorFragment();
            editor.setArguments(getIntent().getExtras());
            getSupportFragmentManager().beginTransaction().add(container.getId(), editor).commit();
        }
    }
}
