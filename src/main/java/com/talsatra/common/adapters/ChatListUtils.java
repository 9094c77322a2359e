/*
 * Static helpers for chat list adapters that classify a message's sender and pick its bubble
 * background, attachment icon and watermark. They also read participant name and phone, decide
 * whether an incoming message should be dropped, and estimate whether text fits on one line.
 * Participant lookups use a SparseArray keyed by sender id. "Mine" means the sender id equals the
 * logged-in user's id from FBStateManager, which must already hold user data.
 */
package com.talsatra.common.adapters;

import android.content.Context;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.text.SpannableString;
import android.util.SparseArray;
import android.widget.ImageView;

import androidx.annotation.Nullable;
import androidx.core.content.ContextCompat;

import com.talsatra.common.communication.ticketServerInterface.responses.Ticket;
import com.talsatra.common.communication.userServerInterface.responses.GetUserDataResponse;
import com.talsatra.common.managers.FBStateManager;
import com.talsatra.common.managers.PersistenceManager;
import com.talsatra.common.persistence.DataBaseManager;
import com.talsatra.common.quickBlox.messages.AbsChatMessage;
import com.talsatra.common.quickBlox.messages.AbsUserChatMessage;
import com.talsatra.common.quickBlox.messages.AttachmentChatMessage;
import com.talsatra.common.quickBlox.messages.DocumentChatMessage;
import com.talsatra.common.quickBlox.messages.PdfChatMessage;
import com.talsatra.common.quickBlox.messages.image.AnnotationsInfo;
import com.talsatra.common.quickBlox.messages.image.ImageChatMessage;
import com.talsatra.common.quickBlox.messages.system.BasicTicketActionSystemChatMessage;
import com.talsatra.common.quickBlox.messages.system.SystemChatMessage;
import com.talsatra.common.utils.JavaUtils;
import com.talsatra.common.utils.Log;
import com.talsatra.common.utils.ResourcesManager;
import com.talsatra.common.utils.TextUtils;
import com.talsatra.common.utils.TicketUtils;
import com.talsatra.common.utils.UnitConvertor;
import com.talsatra.fieldbitcommon.R;

public class ChatListUtils {
    private static final String TAG = "ChatListUtils";

    public static boolean isMyMessage(int senderId) {
        return FBStateManager.getInstance().getUserData().getUserId() == senderId;
    }

    /**
     * Returns false for an unknown sender and for a participant whose role is null.
     */
    public static boolean isViewerMessage(SparseArray<Ticket.Participant> participantSparseArray, int senderId) {
        Ticket.Participant participant = participantSparseArray.get(senderId);

        if (participant == null) {
            return false;
        }
        return participant.getRole() != null && participant.getRole().isViewer();
    }

    /**
     * True only when the role is exactly SUPPORTER; an unknown sender gives false.
     */
    public static boolean isSupporterMessage(SparseArray<Ticket.Participant> participantSparseArray, int senderId) {
        Ticket.Participant participant = participantSparseArray.get(senderId);

        if (participant == null) {
            return false;
        }
        return participantSparseArray.get(senderId).getRole() == GetUserDataResponse.UserTypes.SUPPORTER;
    }

    @Nullable
    public static GetUserDataResponse.UserTypes getRoleByTicketAndIdentity(Ticket ticket, String senderIdentity) {
        for (Ticket.Participant participant : ticket.getParticipateList()) {
            if (JavaUtils.equals(senderIdentity, participant.getParticipateChatId())) {
                return participant.getRole();
            }
        }
        return null;
    }

    /**
     * Starts a new visual group when the message is at position 0, has no previous message, or
     * follows a non-user message. Otherwise the sender id decides. Example: two plain messages
     * from sender 7 at positions 4 and 5 give false for the second, so it gets the continuation
     * bubble.
     */
    public static boolean isFirstUserMessageInSequence(AbsUserChatMessage message,
                                                       int messagePosition,
                                                       @Nullable AbsChatMessage lastReadMessage) {
        if (messagePosition == 0 || lastReadMessage == null || !(lastReadMessage instanceof AbsUserChatMessage)) {
            return true;
        }
        // The two clauses together mean the logic flag differs between the two messages, which
        // forces a new group even for the same sender.
        if ((message.isLogicMessage() && !((AbsUserChatMessage) lastReadMessage).isLogicMessage())
                || (((AbsUserChatMessage) lastReadMessage).isLogicMessage() && !message.isLogicMessage())) {
            return true;
        }
        return ((AbsUserChatMessage) lastReadMessage).getSenderId() != message.getSenderId();
    }

    /**
     * First matching branch wins, so order matters. My first message gets first_user even if it is
     * a procedure step, while a later one that is a procedure step gets the logic background. A
     * supporter seen by a supportee uses participant bubbles. Other viewers and supporters use
     * viewer bubbles, and everyone else falls back to participant bubbles.
     */
    public static int getBubbleResource(MessageViewState state) {
        if (state.isMe() && state.isFirstInSequence()) {
            // My message is first in sequence
            return R.drawable.chat_bubble_first_user;
        } else if (state.isMe() && state.isProcedureStepStateMessage()) {
            return R.drawable.chat_message_background_my_logic;
        } else if (state.isMe()) {
            // My message isn't first in sequence
            return R.drawable.chat_bubble_seq_user;
        } else if (state.isCurrentUserSupportee() && state.isSupporter() && state.isFirstInSequence()) {
            // Supporter message is first in sequence
            return R.drawable.chat_bubble_first_participant;
        } else if (state.isCurrentUserSupportee() && state.isSupporter()) {
            // Supporter message is not first in sequence
            return R.drawable.chat_bubble_seq_participant;
        } else if (state.isViewerOrSupporter() && state.isFirstInSequence()) {
            // viewer\supporter message is first in sequence
            return R.drawable.chat_bubble_first_viewer;
        } else if (state.isViewerOrSupporter()) {
            // viewer\supporter message is not first in sequence
            return R.drawable.chat_bubble_seq_viewer;
        } else {
            if (state.isFirstInSequence()) {
                return R.drawable.chat_bubble_first_participant;
            } else {
                return R.drawable.chat_bubble_seq_participant;
            }
        }
    }

    public static int getDocumentImage(DocumentChatMessage message) {
        // Switching on a null String throws NullPointerException, so a null subtype is turned into
        // "" and lands on the unknown icon.
        switch (message.getSubType() == null ? "" : message.getSubType()) {
            case "WORD":
                return R.drawable.ic_word_invert;
            case "TEXT":
                return R.drawable.ic_text_invert;
            case "PDF":
                return R.drawable.ic_pdf_invert;
            case "POWER_POINT":
                return R.drawable.ic_powerpoint_invert;
            case "EXCEL":
                return R.drawable.ic_excel_invert;
            default:
                return R.drawable.ic_unknown_invert;
        }
    }

    /**
     * For type 5 the message is cast to DocumentChatMessage, so callers must pass a document
     * message with that type or the cast throws. Unlisted types get the unknown icon.
     */
    public static int getAttachmentImage(int chatMessageType, AbsChatMessage message) {
        // Chat message types: 3 - PDF, 4 - audio, 5 - document
        switch (chatMessageType) {
            case 4:
                return R.drawable.ic_audio_invert;
            case 3:
                return R.drawable.ic_pdf_invert;
            case 5:
                //noinspection ConstantConditions
                return getDocumentImage(((DocumentChatMessage) message));
        }
        return R.drawable.ic_unknown_invert;
    }

    /**
     * Returns 0 for other image types; 0 is never a valid resource id, so callers must check
     * before using it.
     */
    public static int getImageTypeWatermarkImage(ImageChatMessage message) {
        switch (message.getMessageType()) {
            case Image:
                return R.drawable.ic_ar_image;
            case HQImage:
                return R.drawable.ic_hq;
            case Diagram:
                return R.drawable.ic_diagram;
            default:
                return 0;
        }
    }

    /**
     * A null info object or null annotations count as having no layers.
     */
    public static boolean isAnnotationContainsLayers(AnnotationsInfo messageTextAWS) {
        if (messageTextAWS != null) {
            AnnotationsInfo.Annotations annotations = messageTextAWS.getAnnotations();
            if (annotations != null) {
                return annotations.hasLayers();
            }
        }
        return false;
    }

    /**
     * Gives "pdf" for PDF messages, the stored extension for documents, and "" for any other
     * attachment.
     */
    public static String getDocumentMessageExtension(AttachmentChatMessage attachmentChatMessage) {
        if (attachmentChatMessage instanceof PdfChatMessage) {
            return "pdf";
        }
        if (attachmentChatMessage instanceof DocumentChatMessage) {
            return ((DocumentChatMessage) attachmentChatMessage).getExtension();
        }
        return "";
    }

    /**
     * Gives "" both for an empty participant array and for a sender not in it; otherwise the
     * participant's display name is returned as stored.
     */
    public static String getParticipantName(SparseArray<Ticket.Participant> chatParticipants,
                                            int senderId) {
        if (chatParticipants.size() == 0) {
            return "";
        }
        if (chatParticipants.get(senderId) == null) {
            return "";
        }
        return chatParticipants.get(senderId).getDisplayName();
    }

    /**
     * Colours swap by sender. My messages get a white icon on a yellow rectangle with 6dp corners,
     * and others get a yellow icon on white.
     */
    public static void setAttachmentColorFilter(boolean isMyMessage, ImageView attachmentImage) {
        int talsaTraYellow = ContextCompat.getColor(attachmentImage.getContext(), R.color.talsatra_yellow);
        attachmentImage.getDrawable()
                .setColorFilter(isMyMessage ? Color.WHITE : talsaTraYellow, PorterDuff.Mode.SRC_ATOP);

        GradientDrawable shape = new GradientDrawable();
        shape.setShape(GradientDrawable.RECTANGLE);
        shape.setCornerRadius(UnitConvertor.dpToPx(6));
        shape.setColor(isMyMessage ? talsaTraYellow : Color.WHITE);
        attachmentImage.setBackground(shape);
    }

    /**
     * A zero width means a view has not been measured yet, so the answer is false. Example: with
     * screen 1080 px, a margin resolving to 100 px and content 300 px, the text fits only if it is
     * under 680 px.
     */
    public static boolean textWillFitInOneLine(int screenWidth,
                                               int contentWidth,
                                               int textWidth) {
        if (screenWidth == 0 || contentWidth == 0 || textWidth == 0) {
            return false;
        }
        return screenWidth -
                ResourcesManager.getDimensionPixelSize(R.dimen.dimen_minimum_text_estimated_margin) -
                contentWidth > textWidth;
    }

    /**
     * Unknown senders get "" rather than null, so a null can only come from the participant's own
     * phone number.
     */
    @Nullable
    public static String getParticipantPhoneNumber(SparseArray<Ticket.Participant> chatParticipants,
                                                   int senderId) {
        if (chatParticipants.size() == 0) {
            return "";
        }
        if (chatParticipants.get(senderId) == null) {
            return "";
        }
        return chatParticipants.get(senderId).getPhoneNumber();
    }

    /**
     * Unlike the others, this overload takes the message first. All overloads pass null for
     * whichever of ticket and dialog id they lack.
     */
    public static boolean shouldIgnoreMessage(AbsChatMessage message, String rawMessage) {
        return shouldIgnoreMessage(rawMessage, message, null, null);
    }

    public static boolean shouldIgnoreMessage(String rawMessage, AbsChatMessage message, String dialogId) {
        return shouldIgnoreMessage(rawMessage, message, null, dialogId);
    }

    public static boolean shouldIgnoreMessage(String rawMessage, AbsChatMessage message, Ticket ticket) {
        return shouldIgnoreMessage(rawMessage, message, ticket, null);
    }

    /**
     * A null message means parsing failed and is always dropped, with the raw body logged. A
     * ticket-action system message is dropped only when all of these hold: it is "opened offline"
     * or "closed", its participant is the logged-in user, and it came from this device type. Other
     * system messages are kept. Internal messages are dropped only when the logged-in user is the
     * ticket's supportee.
     */
    private static boolean shouldIgnoreMessage(String rawMessage, AbsChatMessage message, Ticket ticket, String dialogId) {
        if (message == null) {
            Log.e(TAG, "processMessage(), incoming message is ignored (failed to parse or not relevant)");
            Log.e(TAG, "processMessage(), ignored message body = " + rawMessage);
            return true;
        }

        if (message instanceof BasicTicketActionSystemChatMessage) {
            BasicTicketActionSystemChatMessage systemMessage = (BasicTicketActionSystemChatMessage) message;
            SystemChatMessage.SystemMessageType systemMessageType = systemMessage.getSystemMessageType();

            return (systemMessageType == SystemChatMessage.SystemMessageType.TicketOpenedInOfflineMode
                    || systemMessageType == SystemChatMessage.SystemMessageType.TicketClosed)
                    && FBStateManager.getInstance().isLoggedInUser(((BasicTicketActionSystemChatMessage) message).getParticipantId())
                    && PersistenceManager.getInstance().getDeviceType() == message.getDeviceType();
        }

        if (message.isInternalMessage()) {
            if (ticket == null) {
                // Reached with a null dialog id from the two-argument overload, so the DB lookup
                // is made with null.
                ticket = DataBaseManager.getInstance().getTicketByDialogID(dialogId);
            }
            if (ticket != null) {
                if (TicketUtils.isLoggedInUserSupporteeInTicket(ticket)) { // supportee shouldn't see internal chat messages
                    return true;
                }
            } else {
                // The exception is created only to attach a stack trace to the log. The message is
                // kept, not ignored, when the ticket cannot be found.
                Log.e(TAG, "Failed to fetch ticket from DB while receiving chat message!", new RuntimeException("ticket == null"));
            }
        }
        return false;
    }

    static SpannableString spanBoldChatMessage(int boldFrom, int textSize, String label) {
        return TextUtils.spanBoldText(boldFrom, textSize, label);
    }

    static SpannableString spanBoldUnderlinedChatMessage(int boldFrom, int textSize, String label) {
        return TextUtils.spanBoldUnderlineText(boldFrom, textSize, label);
    }

    /**
     * mutate() gives this drawable its own state, so later tinting does not change other drawables
     * loaded from the same resource. It returns null if the resource cannot be loaded.
     */
    public static Drawable getMutableDrawable(Context context, int drawableResId) {
        Drawable drawable = ContextCompat.getDrawable(context, drawableResId);
        if(drawable != null) {
            drawable.mutate();
        }
        return drawable;
    }
}
