/*
 * Maps each of six fixed channel id strings to string resources for a display name and a
 * description. Each enum constant stores its id and its two resource ids in final fields that are
 * set once in the constructor. Getters expose the stored values unchanged. The nested annotation
 * lists the same six id strings so that lint can check String parameters marked with it.
 */
package com.talsatra.baseclient.utils.fcm;

import androidx.annotation.StringDef;
import androidx.annotation.StringRes;

import com.talsatra.baseclient.R;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

public enum FBNotificationChannel {

    VIDEO(NotificationChannelID.VIDEO_SESSION,
            R.string.channel_video_session_notification_name,
            R.string.channel_video_session_notification_description),
    INCOMING_CALL(NotificationChannelID.INCOMING_CALL_SESSION,
            R.string.channel_call_session_notification_name,
            R.string.channel_call_session_notification_description),
    /**
     * Uses the same name and description resources as INCOMING_CALL; only its id differs.
     */
    INCOMING_CALL_HIGH_IMPORTANCE(NotificationChannelID.INCOMING_CALL_SESSION_HIGH_IMPORTANCE,
            R.string.channel_call_session_notification_name,
            R.string.channel_call_session_notification_description),
    TICKET(NotificationChannelID.TICKET_NOTIFICATIONS,
            R.string.channel_ticket_notification_name,
            R.string.channel_ticket_notification_description),
    MESSAGE(NotificationChannelID.MESSAGE_NOTIFICATIONS,
            R.string.channel_message_notification_name,
            R.string.channel_message_notification_description),
    GENERAL(NotificationChannelID.GENERAL_NOTIFICATIONS,
            R.string.channel_general_notification_name,
            R.string.channel_general_notification_description);

    /**
     * Package-private and final, so code in this package can read these fields directly as well as
     * through the getters.
     */
    final String mChannelId;
    @StringRes
    final int mChannelNameResId;
    @StringRes
    final int mChannelDescriptionResId;

    FBNotificationChannel(String channelId,
                          @StringRes int channelNameResId,
                          @StringRes int channelDescriptionResId) {
        mChannelId = channelId;
        mChannelNameResId = channelNameResId;
        mChannelDescriptionResId = channelDescriptionResId;
    }

    public String getChannelId() {
        return mChannelId;
    }

    public int getChannelNameResId() {
        return mChannelNameResId;
    }

    public int getChannelDescriptionResId() {
        return mChannelDescriptionResId;
    }

    /**
     * Source retention means lint checks these values at compile time and nothing remains at
     * runtime. A new id must be added here and also to an enum constant.
     */
    @StringDef({NotificationChannelID.INCOMING_CALL_SESSION,
            NotificationChannelID.INCOMING_CALL_SESSION_HIGH_IMPORTANCE,
            NotificationChannelID.TICKET_NOTIFICATIONS,
            NotificationChannelID.MESSAGE_NOTIFICATIONS,
            NotificationChannelID.GENERAL_NOTIFICATIONS,
            NotificationChannelID.VIDEO_SESSION})
    @Retention(RetentionPolicy.SOURCE)
    public @interface NotificationChannelID {
        // These ids are what getChannelId returns, so renaming one changes the value every caller
        // receives.
        String VIDEO_SESSION = "videoSession";
        String INCOMING_CALL_SESSION = "incomingCallSession";
        String INCOMING_CALL_SESSION_HIGH_IMPORTANCE = "incomingCallSessionHighImportance";
        String TICKET_NOTIFICATIONS = "ticketNotifications";
        String MESSAGE_NOTIFICATIONS = "messageNotifications";
        String GENERAL_NOTIFICATIONS = "generalNotifications";
    }
}
