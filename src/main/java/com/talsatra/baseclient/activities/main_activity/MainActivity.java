package com.talsatra.baseclient.activities.main_activity;

import android.app.Activity;
import android.content.Intent;

import com.talsatra.common.communication.ticketServerInterface.responses.Ticket;
import com.talsatra.common.quickBlox.messages.image.ImageChatMessage;

/**
 * The app's main screen, which hosts the knowledge screens. Pushes that reach its fragments are
 * handled there rather than handed back as a result (NotificationHandleBaseFragment).
 */
public interface MainActivity {

    /**
     * Opens the annotation editor on the image message of the ticket's chat.
     */
    static void startAnnotationEditor(Activity activity, Ticket ticket, boolean shouldManageVideo, ImageChatMessage message, boolean isInternalMessage) {
        Intent intent = new Intent(activity, AnnotationEditorActivity.class)
                .putExtra(AnnotationEditorActivity.EXTRA_TICKET, ticket)
                .putExtra(AnnotationEditorActivity.EXTRA_SHOULD_MANAGE_VIDEO, shouldManageVideo)
                .putExtra(AnnotationEditorActivity.EXTRA_IMAGE_MESSAGE, message)
                .putExtra(AnnotationEditorActivity.EXTRA_IS_INTERNAL_MESSAGE, isInternalMessage);
        activity.startActivity(intent);
    }
}
