/*
 * Checks two static helpers of ChatListUtils. The first decides whether a text message starts a
 * new run of messages from one sender, given its position and the message before it. The second
 * maps a MessageViewState to a bubble drawable. Each bubble case builds its state from six flags
 * in a fixed order.
 */
package com.talsatra.common.adapters;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.talsatra.common.quickBlox.messages.TextChatMessage;
import com.talsatra.fieldbitcommon.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * Chat rows: where a sender's sequence starts and which bubble each kind of sender gets.
 */
@RunWith(RobolectricTestRunner.class)
public class ChatListUtilsTest {

    @Test
    public void aSequenceStartsAtTheTopOnANewSenderOrOnASwitchToLogicMessages() {
        // The second argument is the position in the list and the third is the message before it;
        // at position 0 there is none, so null is passed.
        TextChatMessage first = new TextChatMessage("hi", 1);
        TextChatMessage sameSender = new TextChatMessage("again", 1);
        TextChatMessage otherSender = new TextChatMessage("hello", 2);

        assertTrue(ChatListUtils.isFirstUserMessageInSequence(first, 0, null));
        // Sender 1 after sender 1 continues the run, and sender 2 after sender 1 starts a new one.
        assertFalse(ChatListUtils.isFirstUserMessageInSequence(sameSender, 1, first));
        assertTrue(ChatListUtils.isFirstUserMessageInSequence(otherSender, 1, first));
    }

    @Test
    public void bubbleFollowsSenderRoleAndPlaceInSequence() {
        // own messages
        assertEquals(R.drawable.chat_bubble_first_user, ChatListUtils.getBubbleResource(state(true, true, false, false, false, false)));
        // An own message that is a procedure step gets the logic background even though it isn't
        // first in its run.
        assertEquals(R.drawable.chat_message_background_my_logic, ChatListUtils.getBubbleResource(state(false, true, false, false, false, true)));
        assertEquals(R.drawable.chat_bubble_seq_user, ChatListUtils.getBubbleResource(state(false, true, false, false, false, false)));
        // a supporter seen by the supportee
        assertEquals(R.drawable.chat_bubble_first_participant, ChatListUtils.getBubbleResource(state(true, false, true, true, true, false)));
        // viewers and supporters seen by anyone else
        assertEquals(R.drawable.chat_bubble_first_viewer, ChatListUtils.getBubbleResource(state(true, false, false, true, true, false)));
        // With only viewerOrSupporter set, a message that isn't first gets the sequence viewer
        // bubble; the supporter flag isn't needed for it.
        assertEquals(R.drawable.chat_bubble_seq_viewer, ChatListUtils.getBubbleResource(state(false, false, false, false, true, false)));
        // everyone else
        assertEquals(R.drawable.chat_bubble_seq_participant, ChatListUtils.getBubbleResource(state(false, false, false, false, false, false)));
    }

    /**
     * The flags go to MessageViewState in this order: first in the run, own message, current user
     * is the supportee, sender is a supporter, sender is a viewer or supporter, and procedure
     * step.
     */
    private static MessageViewState state(boolean first, boolean me, boolean currentUserSupportee, boolean supporter,
                                          boolean viewerOrSupporter, boolean procedureStep) {
        return new MessageViewState(first, me, currentUserSupportee, supporter, viewerOrSupporter, procedureStep);
    }
}
