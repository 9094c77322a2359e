/*
 * Builds and manages the app's Android notifications: incoming calls, chat and workbox messages,
 * contact requests, protocol errors and grouped missed calls. On Android O and later,
 * setupNotificationChannels must run before any builder's notification is posted, because each
 * builder targets one of four channel ids. Most builders only return a Notification and leave
 * posting to the caller. The exceptions are displayMissedCallNotification, which posts directly,
 * and the cancel methods, which remove notifications. Sender and caller pictures are fetched
 * through GetBitmapFromURL, and callers wait at most 2000 ms for them. Missed-call state lives in
 * two static fields, a list of posted ids and an id counter, shared by
 * displayMissedCallNotification and clearMissedCallNotifications.
 */
package com.renvevex.lime.misc;

import android.annotation.SuppressLint;
import android.app.KeyguardManager;
import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.drawable.Drawable;
import android.media.AudioAttributes;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.service.notification.StatusBarNotification;
import android.text.TextUtils;

import androidx.annotation.Nullable;
import androidx.annotation.RequiresApi;
import androidx.core.app.NotificationCompat;
import androidx.core.app.NotificationManagerCompat;
import androidx.core.app.Person;
import androidx.core.app.TaskStackBuilder;
import androidx.core.content.ContextCompat;
import androidx.core.graphics.drawable.IconCompat;

import com.talsatra.common.communication.knowledgeServerInterface.entity.ProcedureState;
import com.squareup.picasso.Picasso;
import com.renvevex.lime.LimeApp;
import com.renvevex.lime.R;
import com.renvevex.lime.controllers.AppMainScreen;
import com.renvevex.lime.controllers.ContactRequestActivity;
import com.renvevex.lime.controllers.MessagingActivity;
import com.renvevex.lime.controllers.session.IncomingCallActivity;
import com.renvevex.lime.controllers.workbox.WorkboxAndKnowledgeLinkActivity;
import com.renvevex.lime.hlsdk.client.HLClient;
import com.renvevex.lime.hlsdk.client.model.LogLevel;
import com.renvevex.lime.hlsdk.models.galdr.state.HLVideoEntryInfo;
import com.renvevex.lime.services.NotificationDismissReceiver;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.TimeoutException;
import java.util.concurrent.atomic.AtomicInteger;

import timber.log.Timber;

public class NotificationUtil {
    /**
     * Vibration pattern used only by the incoming-call channel (channel 3). Following Android's
     * convention, entries alternate between off and on durations in milliseconds, starting with an
     * off period of 0.
     */
    private static final long[] SOS_PATTERN = {0, 200, 200, 200, 200, 200, 400, 600, 200, 600, 200, 600, 400, 200, 200, 200, 200, 200, 800};

    /**
     * The three incoming-call request codes are distinct. That keeps the body, accept and decline
     * PendingIntents separate, because PendingIntents that differ only in extras would otherwise
     * match and overwrite each other.
     */
    private static final int INCOMING_CALL_PI_REQUEST_CODE_NOTIFICATION_BODY = 1337;
    private static final int INCOMING_CALL_PI_REQUEST_CODE_ACTION_ACCEPT = 1338;
    private static final int INCOMING_CALL_PI_REQUEST_CODE_ACTION_DECLINE = 1339;
    private static final int CONTACT_REQUEST_CODE_MOVE = 1336;
    private static final int MISSING_PERMS_REQUEST_CODE = 1335;
    private static final String EXTRA_MESSAGE_ID = "workbox_message_id";
    private static final int MISSED_CALL_NOTIFICATION_ID_SUMMARY = 10000;

    /**
     * Ids of the missed-call notifications posted since the last clearMissedCallNotifications. Its
     * size decides whether a group summary is posted, and clearMissedCallNotifications cancels
     * each id in it before emptying it.
     */
    private static List<Integer> missedCallNotificationIds = new ArrayList<>();
    /**
     * Starts at the summary id, and incrementAndGet runs before each use. The first missed call
     * therefore gets 10001, then 10002, and so on, so these ids stay above 10000.
     */
    private static AtomicInteger missedCallNotificationId = new AtomicInteger(MISSED_CALL_NOTIFICATION_ID_SUMMARY); // to make sure it doesn't match the summary notifications id

    /**
     * Loads a bitmap off the calling thread with Picasso. Callers run it with execute(url) and
     * block on get with a 2000 ms limit.
     */
    private static class GetBitmapFromURL extends AsyncTask<String, Void, Bitmap> {

        @Override
        protected Bitmap doInBackground(String... strings) {
            try {
                String imageUrl = strings[0];
                // An empty URL is turned into null, so Picasso receives null rather than an empty
                // path. A null URL passes through unchanged.
                if (imageUrl != null && imageUrl.isEmpty()){
                    imageUrl = null;
                }
                return Picasso.get().load(imageUrl).get();
            } catch (IOException e) {
                return null;
            }
        }
    }

    /**
     * Registers the four channels only on API 26 and later, since earlier versions have no
     * channels. Importance per channel: 1 default, 2 high, 3 high, 4 low. Channel 3 is later used
     * for incoming calls, 2 for chat and workbox messages, 1 for contact requests and protocol
     * errors, and 4 for missed calls.
     */
    public static void setupNotificationChannels(Context context) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {

            CharSequence name = context.getString(R.string.notification_channel_name_1);
            String description = context.getString(R.string.notification_channel_1_description);
            String id = context.getString(R.string.notification_channel_1_id);
            int importance = NotificationManager.IMPORTANCE_DEFAULT;
            createNotificationChannel(name, description, id, importance);

            name = context.getString(R.string.notification_channel_name_2);
            description = context.getString(R.string.notification_channel_2_description);
            id = context.getString(R.string.notification_channel_2_id);
            importance = NotificationManager.IMPORTANCE_HIGH;
            createNotificationChannel(name, description, id, importance);

            name = context.getString(R.string.notification_channel_name_3);
            description = context.getString(R.string.notification_channel_3_description);
            id = context.getString(R.string.notification_channel_3_id);;
            importance = NotificationManager.IMPORTANCE_HIGH;
            createNotificationChannel(name, description, id, importance);

            name = context.getString(R.string.notification_channel_name_4);
            description = context.getString(R.string.notification_channel_4_description);
            id = context.getString(R.string.notification_channel_4_id);
            importance = NotificationManager.IMPORTANCE_LOW;
            createNotificationChannel(name, description, id, importance);
        }
    }

    @RequiresApi(api = Build.VERSION_CODES.O)
    private static void createNotificationChannel(CharSequence name, String description, String id, int importance) {
        final NotificationChannel channel = new NotificationChannel(id, name, importance);
        channel.setDescription(description);
        channel.enableVibration(true);
        if (TextUtils.equals(channel.getId(), LimeApp.getContext().getString(R.string.notification_channel_3_id))) {
            AudioAttributes audioAttributes = new AudioAttributes.Builder()
                    .setUsage(AudioAttributes.USAGE_NOTIFICATION_RINGTONE)
                    .setContentType(AudioAttributes.CONTENT_TYPE_MUSIC)
                    .build();
            channel.setSound(Uri.parse("android.resource://" + LimeApp.getContext().getPackageName() + "/raw/incoming_call"), audioAttributes);
            channel.setVibrationPattern(SOS_PATTERN);
        }
        // Register the channel with the system; you can't change the importance
        // or other notification behaviours after this
        NotificationManager notificationManager = (NotificationManager) LimeApp.getContext().getSystemService(Context.NOTIFICATION_SERVICE);
        // With no NotificationManager available, the channel is silently not created.
        if (notificationManager != null) {
            notificationManager.createNotificationChannel(channel);
        }
    }

    /**
     * Builds the incoming-call notification and returns it without posting it; posting is up to
     * the caller. As side effects, it may launch IncomingCallActivity directly and may wake the
     * app.
     */
    public static Notification fireIncomingCallNotification(Context context, Context uiContext, NotificationManagerCompat notificationManager, String remoteName, String longMessage, String imageUrl, boolean setDestination) {
        Notification notification = buildIncomingCallNotification(context, remoteName, longMessage, imageUrl, setDestination);
        //Start activity to handle the incoming call, but only if the device is locked or notifications are disabled
        Intent callIntent = null;
        KeyguardManager myKM = (KeyguardManager) uiContext.getSystemService(Context.KEYGUARD_SERVICE);
        // && binds tighter than ||, so the condition reads as (keyguard present and locked) or
        // notifications disabled. In either case the notification may never be seen, so the
        // activity is opened directly.
        if (myKM != null && myKM.isKeyguardLocked() || !notificationManager.areNotificationsEnabled()) {
            callIntent = new Intent(uiContext, IncomingCallActivity.class);
        }

        if (callIntent != null) {
            // NEW_TASK is added because uiContext may not be an Activity; starting an activity
            // from a non-activity context requires this flag.
            callIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            uiContext.startActivity(callIntent);
        }

        // From Android 14, the full-screen intent needs user permission. Without that permission,
        // or with no manager available, the notification cannot bring up the call screen by
        // itself, so PowerManagerUtil wakes the app instead.
        if( Build.VERSION.SDK_INT >= Build.VERSION_CODES.UPSIDE_DOWN_CAKE) {
            final NotificationManager mNotificationManager =
                    (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
            if (mNotificationManager == null || !mNotificationManager.canUseFullScreenIntent()) {
                PowerManagerUtil.INSTANCE.wakeApp(context);
            }
        }
        return notification;
    }

    /**
     * Assembles the call notification on channel 3. It sets a body/full-screen intent, Accept and
     * Decline actions, the caller's picture or a default avatar, a 60-second timeout, and the
     * insistent flag.
     */
    private static Notification buildIncomingCallNotification(Context context, String remoteName, String longMessage, String imageUrl, boolean setDestination) {
        HLClient.INSTANCE.sendUserLogEvent(LogLevel.DEBUG, "buildIncomingCallNotification");

        // Defining notification taps action
        Intent activityIntent = new Intent(context, IncomingCallActivity.class);
        PendingIntent fullScreenPI;
        // When setDestination is true, AppMainScreen is placed under IncomingCallActivity on the
        // back stack, so Back from the call screen lands in the app. FLAG_CANCEL_CURRENT replaces
        // any earlier body intent that used the same request code.
        if (!setDestination) {
            //Start IncomingCallActivity
            fullScreenPI = PendingIntent.getActivity(context, INCOMING_CALL_PI_REQUEST_CODE_NOTIFICATION_BODY, activityIntent, PendingIntent.FLAG_CANCEL_CURRENT | PendingIntent.FLAG_IMMUTABLE);
        } else {
            //First navigate to AppMainScreen, then open IncomingCallActivity
            fullScreenPI = addAppMainScreenToPendingIntent(
                    context
                    , activityIntent
                    , INCOMING_CALL_PI_REQUEST_CODE_NOTIFICATION_BODY
                    , PendingIntent.FLAG_CANCEL_CURRENT | PendingIntent.FLAG_IMMUTABLE);
        }

        Intent acceptCallIntent = new Intent(context, IncomingCallActivity.class);
        // Same target activity as the body intent; only this extra tells IncomingCallActivity the
        // user pressed Accept. FLAG_ONE_SHOT lets the action fire once.
        acceptCallIntent.putExtra("acceptedCallFromNotification", true);
        PendingIntent acceptPI;
        if (!setDestination) {
            acceptPI = PendingIntent.getActivity(context, INCOMING_CALL_PI_REQUEST_CODE_ACTION_ACCEPT, acceptCallIntent, PendingIntent.FLAG_ONE_SHOT | PendingIntent.FLAG_IMMUTABLE);
        } else {
            //First navigate to AppMainScreen, then open IncomingCallActivity
            acceptPI = addAppMainScreenToPendingIntent(
                    context,
                    acceptCallIntent,
                    INCOMING_CALL_PI_REQUEST_CODE_ACTION_ACCEPT,
                    PendingIntent.FLAG_ONE_SHOT | PendingIntent.FLAG_IMMUTABLE);
        }

        final Intent declineCallIntent = new Intent(context, NotificationDismissReceiver.class);
        // Id 2 is the same id that cancelIncomingCallNotification cancels. The receiver is given
        // it so it can dismiss the call notification.
        declineCallIntent.putExtra("notificationId", 2);
        PendingIntent declinePI = PendingIntent.getBroadcast(context, INCOMING_CALL_PI_REQUEST_CODE_ACTION_DECLINE, declineCallIntent, PendingIntent.FLAG_ONE_SHOT | PendingIntent.FLAG_IMMUTABLE);

        // Creating base notification
        NotificationCompat.Builder notificationBuilder = new NotificationCompat.Builder(context, context.getString(R.string.notification_channel_3_id));

        // Before Android O there are no channels, so the ringtone and max priority must be set on
        // the notification itself. On O and later, channel 3 supplies the sound.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.O) {
            notificationBuilder.setSound(Uri.parse("android.resource://" + LimeApp.getContext().getPackageName() + "/raw/incoming_call"));
            notificationBuilder.setPriority(Notification.PRIORITY_MAX);
        }

        notificationBuilder.setContentTitle(remoteName);
        notificationBuilder.setContentText(longMessage);
        NotificationCompat.BigTextStyle textStyle = new NotificationCompat.BigTextStyle();
        textStyle.bigText(longMessage);
        notificationBuilder.setStyle(textStyle);
        notificationBuilder.setSmallIcon(R.drawable.ic_notification_24px);
        Bitmap picture = null;
        try {
            // Waits up to 2000 ms for the caller picture. On timeout, interruption or failure the
            // stack trace is printed and picture stays null, which triggers the avatar fallback
            // below.
            picture = new GetBitmapFromURL().execute(imageUrl).get(2000, TimeUnit.MILLISECONDS);
        } catch (InterruptedException | ExecutionException | TimeoutException e) {
            e.printStackTrace();
        }
        if (picture == null) {
            // The default avatar is a vector drawable, and setLargeIcon needs a Bitmap. It is
            // drawn onto an ARGB_8888 bitmap at its intrinsic width and height. If the drawable
            // cannot be loaded, picture stays null and no large icon is shown.
            Drawable vectorDrawable = ContextCompat.getDrawable(context, R.drawable.hltheme_ic_user_avatar);
            if (vectorDrawable != null) {
                final Bitmap bitmap = Bitmap.createBitmap(
                        vectorDrawable.getIntrinsicWidth(),
                        vectorDrawable.getIntrinsicHeight(),
                        Bitmap.Config.ARGB_8888);
                final Canvas canvas = new Canvas(bitmap);
                vectorDrawable.setBounds(0, 0, canvas.getWidth(), canvas.getHeight());
                vectorDrawable.draw(canvas);
                picture = bitmap;
            }
        }

        notificationBuilder.setLargeIcon(picture);
        notificationBuilder.setColor(Util.getAttributeColor(context, R.attr.colorPrimary));
        // Not auto-cancelled and ongoing, so the user cannot swipe it away. It disappears through
        // the decline receiver, an explicit cancel, or the 60000 ms timeout set below.
        notificationBuilder.setAutoCancel(false);
        notificationBuilder.setOngoing(true);
        notificationBuilder.setTimeoutAfter(60000L);
        notificationBuilder.setCategory(Notification.CATEGORY_CALL);
        // If we're on older than Android 14, this permission is automatically granted.
        // If we're on Android 14, we need to check if the user has granted the permission.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.UPSIDE_DOWN_CAKE) {
            final NotificationManager mNotificationManager =
                    (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
            if (mNotificationManager != null && mNotificationManager.canUseFullScreenIntent()) {
                // Means the permission for Android 14 has been granted.
                notificationBuilder.setFullScreenIntent(fullScreenPI, true);
            }
        } else {
            notificationBuilder.setFullScreenIntent(fullScreenPI, true);
        }
        notificationBuilder.addAction(R.drawable.ic_close_white_24dp, context.getString(R.string.decline), declinePI);
        notificationBuilder.addAction(R.drawable.ic_phone, context.getString(R.string.join), acceptPI);
        notificationBuilder.setContentIntent(fullScreenPI);

        // Max priority is set for all versions here. On O and later it is the channel importance
        // that takes effect.
        notificationBuilder.setPriority(Notification.PRIORITY_MAX);

        Notification notification = notificationBuilder.build();
        // FLAG_INSISTENT makes the sound repeat until the notification is cancelled or the user
        // interacts with it.
        notification.flags = notification.flags | Notification.FLAG_INSISTENT;
        return notification;
    }

    /**
     * Cancels notification id 2, the id given to the decline intent above. The manager is not
     * null-checked here.
     */
    public static void cancelIncomingCallNotification(Context context) {
        final NotificationManager notificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        notificationManager.cancel(2);
    }

    /**
     * Builds a high-priority chat message notification on channel 2, shown with MessagingStyle.
     * Tapping it opens MessagingActivity for the session and message, with AppMainScreen
     * underneath. A null messageId or timestamp throws a NullPointerException, from hashCode or
     * from unboxing.
     */
    public static Notification buildReceivedChatMessageNotification(Context context, String from, String message, String picture, String sessionId, String messageId, Long timestamp) {
        // Setting action for notification
        Intent resultIntent = new Intent(context, MessagingActivity.class);
        resultIntent.putExtra("SESSION_ID", sessionId);
        resultIntent.putExtra("MESSAGE_ID", messageId);

        // The request code comes from messageId.hashCode(), so different messages usually get
        // separate PendingIntents. A repeat of the same message id updates the existing one's
        // extras, because of FLAG_UPDATE_CURRENT.
        PendingIntent resultPendingIntent = addAppMainScreenToPendingIntent(context, resultIntent, messageId.hashCode(), PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);

        Bitmap userIcon = null;
        try {
            userIcon = new GetBitmapFromURL().execute(picture).get(2000, TimeUnit.MILLISECONDS);
        } catch (InterruptedException | ExecutionException | TimeoutException e) {
            e.printStackTrace();
        }

        // Creating message
        Person.Builder person = new Person.Builder();
        person.setName(from);
        // Without a downloaded picture, the Person has no icon and the system shows its default.
        if (userIcon != null) {
            IconCompat avatar = IconCompat.createWithAdaptiveBitmap(userIcon);
            person.setIcon(avatar);
        }
        NotificationCompat.MessagingStyle.Message messageObject
                = new NotificationCompat.MessagingStyle.Message(
                message,
                timestamp,
                person.build()
        );

        // Creating base notification
        final NotificationCompat.Builder notification = new NotificationCompat.Builder(context, context.getString(R.string.notification_channel_2_id));

        notification.setSmallIcon(R.drawable.ic_notification_24px);
        // The sender Person is also passed as the MessagingStyle user. The style holds exactly one
        // message.
        notification.setStyle(new NotificationCompat.MessagingStyle(person.build()).addMessage(messageObject));
        notification.setColor(Util.getAttributeColor(context, R.attr.colorPrimary));
        notification.setContentIntent(resultPendingIntent);
        // Chat, workbox and workbox-created notifications share this group key, so the system can
        // bundle them together.
        notification.setGroup("net.torvator.bpcastrol.INCOMING_CHAT_GROUP");
        notification.setPriority(Notification.PRIORITY_HIGH);

        Notification notificationCompat = notification.build();
        // Auto-cancel is set directly on the built flags, so tapping the notification removes it.
        notificationCompat.flags = notificationCompat.flags | Notification.FLAG_AUTO_CANCEL;
        return notificationCompat;
    }

    /**
     * A workbox message notification is the general workbox notification with the plain message
     * format string.
     */
    public static Notification buildReceivedWorkboxMessageNotification(Context context, String title, String picture, int entityId, String userName, int workboxId, int messageId) {
        return buildReceivedWorkboxGeneralNotification(context, title, picture, entityId, userName, R.string.notification_workbox_message, workboxId, messageId);
    }

    /**
     * Maps the state name to its format string and then builds the general workbox notification.
     * ProcedureState.valueOf throws IllegalArgumentException for a name that is not a constant,
     * and NullPointerException for null.
     */
    public static Notification buildReceivedWorkboxProcedureStateNotification(Context context, String title, String picture, int entityId, String userName, String state, int workboxId, int messageId) {
        int formatResId;
        switch (ProcedureState.valueOf(state)) {
            case NEW:
                formatResId = R.string.notification_workbox_procedure_state_new;
                break;
            case STARTED:
                formatResId = R.string.notification_workbox_procedure_state_started;
                break;
            case PAUSED:
                formatResId = R.string.notification_workbox_procedure_state_paused;
                break;
            case RESUMED:
                formatResId = R.string.notification_workbox_procedure_state_resumed;
                break;
            case ENDED:
                formatResId = R.string.notification_workbox_procedure_state_ended;
                break;
            case DELETED:
                formatResId = R.string.notification_workbox_procedure_state_deleted;
                break;
            case CANCELED:
                formatResId = R.string.notification_workbox_procedure_state_canceled;
                break;
            default:
                // Reached only if ProcedureState holds a constant not listed above. The result is
                // an error rather than a notification without text.
                throw new IncompatibleClassChangeError();
        }
        return buildReceivedWorkboxGeneralNotification(context, title, picture, entityId, userName, formatResId, workboxId, messageId);
    }

    /**
     * Shared builder for workbox notifications. Tapping opens WorkboxAndKnowledgeLinkActivity for
     * the entity and workbox. The text is formatResId filled with title, timestamped now, and
     * attributed to userName, or to entityId when the name is null or empty. The messageId is
     * stored in the extras for cancelWorkboxNotification.
     */
    private static Notification buildReceivedWorkboxGeneralNotification(Context context, String title, String picture, int entityId, String userName, int formatResId, int workboxId, int messageId) {
        // Setting action for notification
        PendingIntent resultPendingIntent = null;
        // The request code is entityId with FLAG_UPDATE_CURRENT. All notifications for one entity
        // therefore share a PendingIntent, and the newest intent's extras replace the earlier
        // ones.
        resultPendingIntent = PendingIntent.getActivity(context, entityId, WorkboxAndKnowledgeLinkActivity.Companion.createIntent(context, entityId, workboxId), PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);

        Bitmap userIcon = null;
        try {
            userIcon = new GetBitmapFromURL().execute(picture).get(2000, TimeUnit.MILLISECONDS);
        } catch (InterruptedException | ExecutionException | TimeoutException e) {
            e.printStackTrace();
        }

        // Creating message
        Person.Builder person = new Person.Builder();
        if (userName == null || userName.isEmpty()) {
            // Example: with a null or empty userName and entityId 42, the sender shows as "42".
            person.setName(String.valueOf(entityId));
        } else {
            person.setName(userName);
        }
        if (userIcon != null) {
            IconCompat avatar = IconCompat.createWithAdaptiveBitmap(userIcon);
            person.setIcon(avatar);
        }
        NotificationCompat.MessagingStyle.Message messageObject = new NotificationCompat.MessagingStyle.Message(context.getResources().getString(formatResId, title), new Date().getTime(), person.build());

        // Creating base notification
        final NotificationCompat.Builder notification = new NotificationCompat.Builder(context, context.getString(R.string.notification_channel_2_id));

        notification.setSmallIcon(R.drawable.ic_notification_24px);
        notification.setStyle(new NotificationCompat.MessagingStyle(person.build()).addMessage(messageObject));
        notification.setColor(Util.getAttributeColor(context, R.attr.colorPrimary));
        notification.setContentIntent(resultPendingIntent);
        notification.setGroup("net.torvator.bpcastrol.INCOMING_CHAT_GROUP");
        notification.setPriority(Notification.PRIORITY_HIGH);
        Bundle extras = new Bundle();
        // cancelWorkboxNotification later reads this value to decide whether a newer message has
        // made this notification obsolete.
        extras.putInt(EXTRA_MESSAGE_ID, messageId);
        notification.addExtras(extras);

        Notification notificationCompat = notification.build();
        notificationCompat.flags = notificationCompat.flags | Notification.FLAG_AUTO_CANCEL;
        return notificationCompat;
    }

    /**
     * Cancels active notifications whose id is entityId or its negative, as long as their stored
     * message id is at most messageId. Example: entityId 42, notification -42 stored with message
     * 5. A call with messageId 7 cancels it; a call with messageId 3 keeps it. A notification
     * without the extra reads as 0, so any messageId of 0 or more cancels it.
     */
    public static void cancelWorkboxNotification(Context context, int entityId, int messageId) {
        NotificationManager notificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        if (notificationManager != null){
            for (StatusBarNotification notification : notificationManager.getActiveNotifications()){
                if ((notification.getId() == entityId || notification.getId() == (entityId * -1)) && messageId >= notification.getNotification().extras.getInt(EXTRA_MESSAGE_ID, 0)){
                    notificationManager.cancel(notification.getId());
                }
            }
        }
    }

    /**
     * Builds a max-priority notification announcing a new workbox on channel 2. Its tap intent is
     * the same as the general workbox notification's, keyed by entityId. A null or empty title
     * switches to the message text that takes no title argument.
     */
    public static Notification buildWorkboxCreatedNotification(Context context, int entityId, String title, int workboxId) {
        // Setting action for notification
        PendingIntent resultPendingIntent = null;
        Intent openWorkboxIntent = WorkboxAndKnowledgeLinkActivity.Companion.createIntent(context, entityId, workboxId);
        resultPendingIntent = PendingIntent.getActivity(context, entityId, openWorkboxIntent, PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);

        // Creating base notification
        final NotificationCompat.Builder notification = new NotificationCompat.Builder(context, context.getString(R.string.notification_channel_2_id));

        notification.setColor(Util.getAttributeColor(context, R.attr.colorPrimary));
        notification.setSmallIcon(R.drawable.ic_notification_24px);
        notification.setContentTitle(context.getResources().getString(R.string.notification_open_workbox_title));
        if (TextUtils.isEmpty(title)) {
            notification.setContentText(context.getResources().getString(R.string.notification_open_workbox_message_no_title));
        } else {
            notification.setContentText(context.getResources().getString(R.string.notification_open_workbox_message, title));
        }
        notification.setPriority(Notification.PRIORITY_MAX);
        notification.setContentIntent(resultPendingIntent);
        notification.setGroup("net.torvator.bpcastrol.INCOMING_CHAT_GROUP");

        Notification notificationCompat = notification.build();
        notificationCompat.flags = notificationCompat.flags | Notification.FLAG_AUTO_CANCEL;
        return notificationCompat;
    }

    /**
     * Builds a contact-request notification on channel 1 that opens ContactRequestActivity.
     * Request code 0 with no update flags means an existing matching PendingIntent is reused as
     * is.
     */
    public static Notification buildContactRequestNotification(Context context, String caption, String details) {
        Intent intentComposeMail = new Intent(context, ContactRequestActivity.class);
        PendingIntent pendingIntent = PendingIntent.getActivity(context, 0, intentComposeMail, PendingIntent.FLAG_IMMUTABLE);

        final NotificationCompat.Builder notification = new NotificationCompat.Builder(context, context.getString(R.string.notification_channel_1_id));

        notification.setContentTitle(caption);
        notification.setContentText(details);
        notification.setColor(Util.getAttributeColor(context, R.attr.colorPrimary));
        notification.setSmallIcon(R.drawable.ic_notification_24px);
        notification.setContentIntent(pendingIntent);

        Notification notificationCompat = notification.build();
        // The sound and vibration defaults affect devices before O. From O on, channel 1's
        // settings apply.
        notificationCompat.defaults |= Notification.DEFAULT_SOUND | Notification.DEFAULT_VIBRATE;
        notificationCompat.flags = notificationCompat.flags | Notification.FLAG_AUTO_CANCEL;
        return notificationCompat;
    }

    /**
     * Same notification as buildContactRequestNotification. The difference is request code 1336
     * and FLAG_ONE_SHOT, so its PendingIntent is separate from the other one and can fire only
     * once.
     */
    public static Notification buildGCMContactRequestNotification(Context context, String caption, String details) {
        Intent intentComposeMail = new Intent(context, ContactRequestActivity.class);
        PendingIntent pendingIntent = PendingIntent.getActivity(context, CONTACT_REQUEST_CODE_MOVE, intentComposeMail, PendingIntent.FLAG_ONE_SHOT | PendingIntent.FLAG_IMMUTABLE);

        final NotificationCompat.Builder notification = new NotificationCompat.Builder(context,context.getString(R.string.notification_channel_1_id));

        notification.setContentTitle(caption);
        notification.setContentText(details);
        notification.setColor(Util.getAttributeColor(context, R.attr.colorPrimary));
        notification.setSmallIcon(R.drawable.ic_notification_24px);
        notification.setContentIntent(pendingIntent);

        Notification notificationCompat = notification.build();
        notificationCompat.defaults |= Notification.DEFAULT_SOUND | Notification.DEFAULT_VIBRATE;
        notificationCompat.flags = notificationCompat.flags | Notification.FLAG_AUTO_CANCEL;
        return notificationCompat;
    }

    /**
     * Notifies that the call used an incompatible protocol. Tapping opens an ACTION_VIEW intent on
     * a URL built from the HELP_LIGHTNING_URL resource. The text names both clientName and
     * targetName, and BigTextStyle lets the message expand.
     */
    public static Notification buildInvalidProtocolNotification(Context context, String clientName, String targetName) {
        Intent intentContact = new Intent(Intent.ACTION_VIEW, Uri.parse(context.getString(R.string.HELP_LIGHTNING_URL, "net.torvator.bpcastrol")));
        PendingIntent pendingIntent = PendingIntent.getActivity(context, 0, intentContact, PendingIntent.FLAG_IMMUTABLE);

        final NotificationCompat.Builder notification = new NotificationCompat.Builder(context, context.getString(R.string.notification_channel_1_id));
        notification.setContentTitle(context.getString(R.string.ALERT_INVALID_PROTOCOL_HEADING));
        notification.setContentText(context.getString(R.string.INVALID_PROTOCOL_CALL_MSG, clientName, targetName));
        notification.setColor(Util.getAttributeColor(context, R.attr.colorPrimary));
        notification.setStyle(new NotificationCompat.BigTextStyle());
        notification.setSmallIcon(R.drawable.ic_notification_24px);
        notification.setContentIntent(pendingIntent);

        Notification notificationCompat = notification.build();
        notificationCompat.defaults |= Notification.DEFAULT_SOUND | Notification.DEFAULT_VIBRATE;
        notificationCompat.flags = notificationCompat.flags | Notification.FLAG_AUTO_CANCEL;
        return notificationCompat;
    }

    /**
     * Builds one missed-call entry on channel 4, grouped under the missed-call summary. Tapping
     * the body opens AppMainScreen in a cleared task. The Join action opens IncomingCallActivity
     * above AppMainScreen, with extras marking a missed call, its session id and this
     * notification's id.
     */
    private static Notification buildMissedCallNotification(Context context, String callerName, String sessionId, int missedCallNotificationId) {
        final Intent intentMainScreen = new Intent(context, AppMainScreen.class);
        intentMainScreen.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
        final PendingIntent missedCallIntent = PendingIntent.getActivity(context, 0, intentMainScreen, PendingIntent.FLAG_IMMUTABLE);

        Intent intentAccept = new Intent(context, IncomingCallActivity.class);
        intentAccept.putExtra("acceptedCallFromNotification", true);
        intentAccept.putExtra("EXTRA_MISSED_CALL_LABEL", true);
        intentAccept.putExtra("EXTRA_SESSION_ID_LABEL", sessionId);
        intentAccept.putExtra("hl_missed_call_notification_id_label", missedCallNotificationId);
        // Using the notification id as request code gives each missed call its own Join
        // PendingIntent with its own session extras. FLAG_CANCEL_CURRENT drops any earlier intent
        // that used the same code.
        PendingIntent acceptMissedCallPi = addAppMainScreenToPendingIntent(context, intentAccept, missedCallNotificationId, PendingIntent.FLAG_CANCEL_CURRENT |  PendingIntent.FLAG_IMMUTABLE);

        final NotificationCompat.Builder builder = new NotificationCompat.Builder(context, context.getString(R.string.notification_channel_4_id))
                .setContentTitle(context.getString(R.string.missed_call_title))
                .setSmallIcon(R.drawable.ic_notification_24px)
                .setContentIntent(missedCallIntent)
                .setOngoing(false)
                .setGroup("net.torvator.bpcastrol.MISSED_CALL_GROUP")
                .addAction(new NotificationCompat.Action(R.drawable.ic_phone, context.getString(R.string.join), acceptMissedCallPi));
        // An empty or null callerName, which is what displayMissedCallNotification passes when
        // callInfo is null, selects the anonymous body text.
        if(TextUtils.isEmpty(callerName)) {
            builder.setContentText(context.getString(R.string.missed_call_body_anon));
        } else {
            builder.setContentText(context.getString(R.string.missed_call_body_name, callerName));
        }

        Notification notificationCompat = builder.build();
        notificationCompat.defaults |= Notification.DEFAULT_LIGHTS | Notification.DEFAULT_VIBRATE | Notification.DEFAULT_SOUND;
        notificationCompat.flags = notificationCompat.flags | Notification.FLAG_AUTO_CANCEL;
        return notificationCompat;
    }

    /**
     * Group summary for the missed-call group, posted under MISSED_CALL_NOTIFICATION_ID_SUMMARY.
     * Tapping it fires an ACTION_VIEW intent on a fixed recents-page URI.
     */
    private static Notification buildMissedCallNotificationSummary(Context context) {
        final Intent intent = new Intent(Intent.ACTION_VIEW);
        intent.setData(Uri.parse("https://service.example/open/recents_page"));
        final PendingIntent missedCallSummaryPi = PendingIntent.getActivity(context, 0, intent, PendingIntent.FLAG_IMMUTABLE);

        final NotificationCompat.Builder builder = new NotificationCompat.Builder(context, context.getString(R.string.notification_channel_4_id));
        builder.setContentTitle(context.getString(R.string.missed_call_title));
        builder.setSmallIcon(R.drawable.ic_notification_24px);
        builder.setContentIntent(missedCallSummaryPi);

        builder.setGroupSummary(true);
        builder.setGroup("net.torvator.bpcastrol.MISSED_CALL_GROUP");

        Notification notificationCompat = builder.build();
        notificationCompat.defaults |= Notification.DEFAULT_LIGHTS | Notification.DEFAULT_VIBRATE | Notification.DEFAULT_SOUND;
        notificationCompat.flags = notificationCompat.flags | Notification.FLAG_AUTO_CANCEL;
        return notificationCompat;
    }

    @SuppressLint("MissingPermission")
    public static void displayMissedCallNotification(Context context, @Nullable HLVideoEntryInfo callInfo) {
        final String callerName = callInfo != null ? callInfo.getContactDisplayName() : "";
        final String sessionId = callInfo != null ? callInfo.getSessionId() : "";

        int notificationId = missedCallNotificationId.incrementAndGet();

        final Notification callNotification = buildMissedCallNotification(context, callerName, sessionId, notificationId);
        // The id is recorded before posting, so the size check below already counts this call.
        missedCallNotificationIds.add(notificationId);
        //if it is first missedCall then we don't have a summary for it
        //if it is other missedCalls then we have already created a notification summary
        if (missedCallNotificationIds.size() > 1) {
            final Notification summaryCallNotification = buildMissedCallNotificationSummary(context);
            NotificationManagerCompat.from(context).notify(MISSED_CALL_NOTIFICATION_ID_SUMMARY, summaryCallNotification);
        }
        NotificationManagerCompat.from(context).notify(notificationId, callNotification);
    }

    /**
     * Cancels every recorded missed-call notification and then the summary. Clearing the list
     * resets the summary rule, so the next missed call is again posted without a summary. The id
     * counter is not reset.
     */
    public static void clearMissedCallNotifications(Context context) {
        final NotificationManagerCompat notificationManagerCompat = NotificationManagerCompat.from(context);
        for (int id : missedCallNotificationIds) {
            notificationManagerCompat.cancel(id);
        }
        missedCallNotificationIds.clear();
        notificationManagerCompat.cancel(MISSED_CALL_NOTIFICATION_ID_SUMMARY);
    }

    /**
     * Any exception, including a missing manager, is logged through Timber and not rethrown, so
     * callers cannot tell whether the cancel succeeded.
     */
    public static void cancelNotificationsById(Context context, int id) {
        try {
            final NotificationManager notificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
            notificationManager.cancel(id);
        } catch(Exception e) {
            Timber.e(e, "Error cancelling notification");
        }
    }

    /**
     * Returns a PendingIntent whose back stack puts AppMainScreen under the target activity. The
     * flags argument is passed through unchanged to getPendingIntent, together with requestCode.
     */
    public static PendingIntent addAppMainScreenToPendingIntent(Context context, Intent targetActivityIntent, int requestCode, int flagUpdateCurrent) {
        return TaskStackBuilder.create(context)
                .addNextIntent(new Intent(context, AppMainScreen.class))
                .addNextIntent(targetActivityIntent)
                .getPendingIntent(requestCode, flagUpdateCurrent);
    }

    /**
     * Cancels only the notification posted with this tag and id 7. A notification with the same
     * tag but another id is left in place.
     */
    public static void removeMessageNotification(Context context, String tag) {
        NotificationManager notificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        notificationManager.cancel(tag, 7);
    }

}
