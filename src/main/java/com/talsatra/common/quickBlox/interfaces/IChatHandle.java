/*
 * Declares the operations of one chat room handle: joining and leaving the channel, loading and
 * sending messages, read receipts, and partner reachability. Most results arrive through the
 * nested listener interfaces rather than through return values. Listeners for received messages,
 * reads and reachability are registered on the handle. unregisterAllListeners and clear are
 * declared alongside these.
 */
package com.talsatra.common.quickBlox.interfaces;

import com.talsatra.common.chat.entities.FBChatMessage;
import com.talsatra.common.chat.entities.FBChatRoom;
import com.talsatra.common.communication.errors.RequestError;
import com.talsatra.common.entities.ChatMsgMetaData;
import com.talsatra.common.quickBlox.messages.AbsChatMessage;

import java.util.ArrayList;

import javax.annotation.Nullable;

public interface IChatHandle {

    void registerChatEventListener(OnMessageReceivedListener listener );
    /**
     * The listener parameter is annotated as nullable.
     */
    void unregisterChatEventListener(@androidx.annotation.Nullable OnMessageReceivedListener listener );


    void markMessageAsRead(FBChatMessage messageMessage);

    void registerMessageReadListener(OnMessageReadByOtherSizeListener onMessageReadListener);
    void unregisterMessageReadListener(OnMessageReadByOtherSizeListener onMessageReadListener );

    /**
     * Has the same signature as OnMessageReadByOtherSizeListener's callback, taking the id of the
     * message the other side read.
     */
    void onMessageReadByOtherSide(String messageId);


    /**
     * The answer arrives through ChannelJoinedCheckListener rather than a return value.
     */
    public void checkIfChannelJoined(ChannelJoinedCheckListener listener);

    public void leave();


    interface ChannelJoinedCheckListener {

        void onChannelJoinedCheckDone(boolean channelJoined);
    }


    /**
     * Like getRoomMessages but filtered by messageType. Results or a RequestError come back
     * through OnDialogMessagesListener.
     */
    public void searchForLastMessageWithType(int limit, boolean skipCount, AbsChatMessage.MessageType messageType, boolean onlyLoadChatPartner, OnDialogMessagesListener listener);

    public void getRoomMessages(int limit, boolean skipCount, boolean onlyLoadChatPartner, OnDialogMessagesListener listener);


    String getDialogID();


    interface OnDialogMessagesListener {

        void onSuccess(ArrayList<ChatMsgMetaData> messages);
        void onError(RequestError error);
    }

    void registerPartnerReachabilityListener(OnPartnerReachabilityChangedListener listener);

    void refreshPartnerReachabilityListener();

    interface OnPartnerReachabilityChangedListener {

        void onReachabilityChanged(boolean isReachable);
    }

    /**
     * Returns the room entity, whereas getDialogID returns only its id string.
     */
    public FBChatRoom getDialog();

    /**
     * Completion is reported through MessageSendSuccessListener with a success flag, the message
     * id and the sent time.
     */
    public void sendMessage(final AbsChatMessage chatMessage, boolean isNew, MessageSendSuccessListener listener);


    public void unregisterAllListeners();


    public interface OnMessageReadByOtherSizeListener {
        void onMessageReadByOtherSide(String messageId);
    }

    public interface OnMessageReceivedListener {
        void onMessageReceive(AbsChatMessage message, FBChatMessage fbChatMessage);
    }

    interface MessageSendSuccessListener {
        public void OnMessageSendDone(boolean success, String messageId, long dateSent);
    }

    interface LeaveChannelListener {
        public void onChannelLeft(boolean success);
    }

    /**
     * The listener receives this handle back on both onRoomJoined and onRoomLeft.
     */
    void setOnRoomJoinedStateChangeListener(OnRoomJoinedListener setOnRoomJoinedStateChangeListener);

    void clear();

    interface OnRoomJoinedListener {
        void onRoomJoined(IChatHandle iChatHandle);
        void onRoomLeft(IChatHandle iChatHandle);
    }

    /**
     * The leave listener is nullable, and its onChannelLeft reports whether leaving succeeded.
     */
    void leaveChannel(@Nullable LeaveChannelListener leaveChannelListener);

    boolean isUserChatRoom();
}
