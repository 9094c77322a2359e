/*
 * Builds and posts app notifications and manages their Android channels. A sendNotification call
 * moves to the UI thread, gets a builder from createNotificationBuilder whose channel comes from
 * the notification type string, and posts it through the system NotificationManager under a tag
 * and id, logging instead of throwing if posting fails. Sound and vibration come from extras in
 * the user data held by FBStateManager, keyed by the same type string, with fallbacks to the
 * device's default notification tone. createFBNotificationChannels creates the active channels and
 * deletes the listed deprecated ones on Android 8.0 and later, and the cancel methods remove
 * notifications by the same tag and id pairs used when posting.
 */
package com.talsatra.baseclient.utils.fcm;

import android.annotation.TargetApi;
import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.media.AudioAttributes;
import android.media.Ringtone;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Build;
import android.provider.Settings;

import androidx.annotation.NonNull;
import androidx.core.app.NotificationCompat;

import com.talsatra.baseclient.application.TalsaTraBaseClientApplication;
import com.talsatra.baseclient.utils.Vibrator;
import com.talsatra.common.BaseTalsaTraApplication;
import com.talsatra.common.communication.userServerInterface.responses.GetUserDataResponse;
import com.talsatra.common.managers.FBStateManager;
import com.talsatra.common.utils.AndroidUtils;
import com.talsatra.common.utils.JavaUtils;
import com.talsatra.common.utils.Log;
import com.talsatra.common.utils.ResourcesManager;

import javax.annotation.Nullable;

public class NotificationsHelper {

    private static final String TAG = "NotificationsHelper";

    /**
     * Default tag for both posting and cancelling; the system matches on tag plus id, so a
     * notification posted under another tag must be cancelled with that same tag.
     */
    private static final String GENERAL_NOTIFICATION_TAG = "general";
    /**
     * Cancelled by cancelIncomingCallNotification under the general tag, together with its
     * negation -111.
     */
    public static final int INCOMING_CALL_NOTIFICATION_ID = 111;

    private static final String INCOMING_RINGTONE_PATH = "/" + "raw" + "/incoming_call_ringtone";

    /**
     * Deleted on Android 8.0+ by createFBNotificationChannels, after the active channels are
     * created.
     */
    private static final FBNotificationChannel[] DEPRECATED_FB_NOTIFICATION_CHANNELS =
            new FBNotificationChannel[]{
                    FBNotificationChannel.VIDEO,
                    FBNotificationChannel.INCOMING_CALL,
                    FBNotificationChannel.INCOMING_CALL_HIGH_IMPORTANCE,
                    FBNotificationChannel.TICKET,
                    FBNotificationChannel.MESSAGE,
            };

    /**
     * Created on Android 8.0+ by createFBNotificationChannels; GENERAL is the only entry.
     */
    private static final FBNotificationChannel[] FB_NOTIFICATION_CHANNELS =
            new FBNotificationChannel[]{
                    FBNotificationChannel.GENERAL,
            };

    /**
     * When a user's stored tone equals this URI's string form, setNotificationTone sets no sound
     * on the builder at all.
     */
    public static final Uri NOTIFICATION_TONE_SILENT_URI = Uri.EMPTY;

    /**
     * The overloads fill in defaults step by step (no large bitmap, no expandable text, no
     * actions, then the general tag) and all end in the tag-taking version.
     */
    public static void sendNotification(String title, String text, PendingIntent pendingIntent,
                                        String notificationType, int notificationID) {
        sendNotification(title, text, pendingIntent, notificationType, notificationID, null);
    }

    public static void sendNotification(String title, String text, PendingIntent pendingIntent,
                                        String notificationType, int notificationID,
                                        Bitmap largeBitmap) {
        sendNotification(title, text, pendingIntent, notificationType, notificationID,
                largeBitmap, false);
    }

    public static void sendNotification(String title, String text, PendingIntent pendingIntent,
                                        String notificationType, int notificationID,
                                        Bitmap largeBitmap, boolean addExpandableText,
                                        NotificationCompat.Action... actions) {
        sendNotification(title, text, pendingIntent, notificationType, notificationID,
                largeBitmap, addExpandableText, GENERAL_NOTIFICATION_TAG, actions);
    }

    /**
     * Building and posting run inside AndroidUtils.runOnUiThread, so when called from another
     * thread the post may happen after this method returns; the parameters are final because the
     * lambda captures them.
     */
    public static void sendNotification(final String title, final String text, final PendingIntent pendingIntent,
                                        final String notificationType, final int notificationID,
                                        final Bitmap largeBitmap, final boolean addExpandableText,
                                        final String tag, final NotificationCompat.Action... actions) {
        AndroidUtils.runOnUiThread(() -> {

            // Uses the application context, so callers don't need to supply one.
            Notification notification = createNotificationBuilder(
                    title,
                    text,
                    BaseTalsaTraApplication.getContext(),
                    pendingIntent,
                    notificationType,
                    largeBitmap,
                    addExpandableText,
                    actions
            ).build();

            NotificationsHelper.notifyNotificationSafely(tag, notificationID, notification);
        });
    }

    /**
     * An exception thrown by the system post is logged and not rethrown, so a failed notification
     * does not reach the caller.
     */
    private static void notifyNotificationSafely(String tag, int notificationID,
                                                 Notification notification) {
        try {
            Log.d(TAG, "notifyNotificationSafely: id=" + notificationID + ", tag=" + tag);
            NotificationsHelper.getNotificationManager().notify(tag, notificationID, notification);
        } catch (Exception e) {
            Log.e(TAG, "Failed showing notification!", e);
        }
    }

    /**
     * Order matters: setIcon runs first so a non-null largeBitmap can replace its large icon, then
     * text, high priority, lights as the only default, auto-cancel on tap and the content intent,
     * then style and actions, and per-type sound and vibration last. The builder is returned
     * unbuilt so callers can adjust it further.
     */
    public static NotificationCompat.Builder createNotificationBuilder(String title,
                                                                       String text,
                                                                       Context context,
                                                                       PendingIntent pendingIntent,
                                                                       String notificationType,
                                                                       Bitmap largeBitmap,
                                                                       boolean addExpandableText,
                                                                       NotificationCompat.Action... actions) {
        NotificationCompat.Builder notificationBuilder = NotificationsHelper.setIcon(new NotificationCompat.Builder(context, getFBNotificationChannel(notificationType)), context)
                .setContentTitle(title)
                .setContentText(text)
                .setTicker(text)
                .setPriority(Notification.PRIORITY_HIGH)
                .setDefaults(NotificationCompat.DEFAULT_LIGHTS)
                .setAutoCancel(true)
                .setContentIntent(pendingIntent);

        if (largeBitmap != null) {
            notificationBuilder.setLargeIcon(largeBitmap);
        }

        // BigTextStyle repeats the same text so it shows in full when the notification is
        // expanded.
        if (addExpandableText) {
            notificationBuilder.setStyle(new NotificationCompat.BigTextStyle()
                    .bigText(text));
        }

        // A varargs parameter is still null when a caller passes an explicit null array, hence the
        // check.
        if (actions != null) {
            for (NotificationCompat.Action a : actions) {
                notificationBuilder.addAction(a);
            }
        }

        // Runs last because it can overwrite earlier settings: for example, a TICKET notification
        // with a custom tone on Android 8.0+ ends with DEFAULT_VIBRATE in place of DEFAULT_LIGHTS.
        setSoundAndVibrationForNotification(notificationBuilder, notificationType);
        return notificationBuilder;
    }

    /**
     * Only "VIDEO" selects the VIDEO channel; null, "TICKET", "MESSAGE", "GENERAL" and any other
     * value all give GENERAL. Matching is case-sensitive, so "video" also gives GENERAL.
     */
    @NonNull
    private static String getFBNotificationChannel(String notificationType) {
        // Needed because a switch on a null String throws NullPointerException.
        if (notificationType == null) {
            return FBNotificationChannel.GENERAL.getChannelId();
        }
        switch (notificationType) {
            case "TICKET":
                return FBNotificationChannel.GENERAL.getChannelId();
            case "MESSAGE":
                return FBNotificationChannel.GENERAL.getChannelId();
            case "VIDEO":
                return FBNotificationChannel.VIDEO.getChannelId();
            case "GENERAL":
                return FBNotificationChannel.GENERAL.getChannelId();
            default:
                return FBNotificationChannel.GENERAL.getChannelId();
        }
    }

    /**
     * Casts the application to TalsaTraBaseClientApplication, so any other Application type throws
     * ClassCastException. The large icon is decoded again on every call.
     */
    public static NotificationCompat.Builder setIcon(NotificationCompat.Builder notificationBuilder, Context context) {
        return notificationBuilder.setSmallIcon(((TalsaTraBaseClientApplication) BaseTalsaTraApplication.getInstance()).getPushNotificationIcon())
                .setLargeIcon(BitmapFactory.decodeResource(context.getResources(),
                        ((TalsaTraBaseClientApplication) BaseTalsaTraApplication.getInstance()).getPushNotificationLargeIcon()));
    }

    /**
     * Reads the tone and vibration extras for TICKET, GENERAL and MESSAGE; VIDEO and unknown types
     * leave both null. A null type or missing user data returns before anything is set, so the
     * builder keeps only what createNotificationBuilder gave it.
     */
    private static void setSoundAndVibrationForNotification(NotificationCompat.Builder notificationBuilder,
                                                            String notificationType) {

        if (notificationType == null) {
            return;
        }

        String vibrationPattern = null;
        String notificationToneUri = null;
        final GetUserDataResponse userData = FBStateManager.getInstance().getUserData();

        if (userData == null) {
            Log.e(TAG, "setSoundAndVibrationForNotification: userData is null");
            return;
        }

        switch (notificationType) {
            case "TICKET":
                Log.d(TAG, "setSoundAndVibrationForNotification() TICKET");
                notificationToneUri =
                        userData.getExtraByKey("NOTIFICATION_TICKET_TONE");
                vibrationPattern =
                        userData.getExtraByKey("NOTIFICATION_TICKET_VIBRATE");
                break;
            case "GENERAL":
                Log.d(TAG, "setSoundAndVibrationForNotification() GENERAL");
                notificationToneUri =
                        userData.getExtraByKey("NOTIFICATION_GENERAL_TONE");
                vibrationPattern =
                        userData.getExtraByKey("NOTIFICATION_GENERAL_VIBRATE");
                break;
            case "MESSAGE":
                Log.d(TAG, "setSoundAndVibrationForNotification() MESSAGE");
                notificationToneUri =
                        userData.getExtraByKey("NOTIFICATION_MESSAGE_TONE");
                vibrationPattern =
                        userData.getExtraByKey("NOTIFICATION_MESSAGE_VIBRATE");
                break;
            case "VIDEO":
                Log.d(TAG, "setSoundAndVibrationForNotification() VIDEO");
                break;
        }

        // For VIDEO or an unknown type both values are null here: vibration is cleared, VIDEO gets
        // no tone, and an unknown type gets the device's default tone.
        setVibrationPattern(notificationBuilder, vibrationPattern);
        // Passes the channel id instead of the type so setNotificationTone can recognise the VIDEO
        // channel and put the id on the builder.
        setNotificationTone(notificationBuilder, notificationToneUri, getFBNotificationChannel(notificationType));
    }

    /**
     * With no stored tone, the device's actual default notification tone is used and may be null.
     * The silent value sets nothing. Any other value is parsed and checked with RingtoneManager,
     * and is replaced by the system default notification URI if no ringtone resolves.
     */
    private static void setNotificationTone(NotificationCompat.Builder notificationBuilder,
                                            String notificationToneUri, String notificationChannel) {
        if (notificationChannel.equals(getFBNotificationChannel("VIDEO"))) {
            // video push notifications have no sound
            return;
        }

        // Fetched first so it can serve both as the no-setting sound and as the fallback if
        // parsing fails.
        Uri parsedNotificationToneUri = getNotificationActualDefaultRingtoneUri();

        if (notificationToneUri == null) {
            // no notification tone set for user
            notificationBuilder.setSound(parsedNotificationToneUri);
            return;
        }

        if (!JavaUtils.equals(notificationToneUri, NOTIFICATION_TONE_SILENT_URI.toString())) {
            try {
                parsedNotificationToneUri = Uri.parse(notificationToneUri);
            } catch (Exception e) {
                Log.e(TAG,
                        "setNotificationTone(), failed parsing uri, ex = " +
                                e.getMessage(), e);
            }

            // Checks whichever URI is current: the parsed one, or the earlier default if parsing
            // threw.
            Ringtone ringtone = RingtoneManager.getRingtone(BaseTalsaTraApplication.getContext(),
                    parsedNotificationToneUri);
            if (ringtone == null) {
                // ringtone is not available in this device
                Log.d(TAG, "notificationToneUri {" + notificationToneUri + "} is not available in" +
                        " this device, setting default");
                parsedNotificationToneUri = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION);
            }

            // The fallback from getDefaultUri can itself be null, and then no sound is set.
            if (parsedNotificationToneUri != null) {

                // On Android 8.0+ the channel id and auto-cancel are set again, and
                // DEFAULT_VIBRATE replaces the DEFAULT_LIGHTS default from
                // createNotificationBuilder.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                    notificationBuilder.setSound(parsedNotificationToneUri);
                    notificationBuilder.setChannelId(notificationChannel);
                    notificationBuilder.setAutoCancel(true);
                    notificationBuilder.setDefaults(Notification.DEFAULT_VIBRATE);
                } else {
                    notificationBuilder.setSound(parsedNotificationToneUri);
                }
            }
        }
    }

    /**
     * If reading the user's chosen notification tone throws, the log records whether the app may
     * write system settings, and null is returned.
     */
    @Nullable
    private static Uri getNotificationActualDefaultRingtoneUri() {
        Uri defaultRingtone = null;
        try {
            defaultRingtone = RingtoneManager.getActualDefaultRingtoneUri(BaseTalsaTraApplication.getContext(),
                    RingtoneManager.TYPE_NOTIFICATION);
        } catch (Exception e) {
            Log.e(TAG, "getActualDefaultRingtoneUri crashed while permission to write=" +
                    Settings.System.canWrite(BaseTalsaTraApplication.getContext()), e);
        }
        return defaultRingtone;
    }

    /**
     * A null setting clears the vibration pattern. "Long" and "Short" pick the two-shot patterns
     * from Vibrator, while "None" and any unrecognised value leave the builder's vibration
     * unchanged.
     */
    private static void setVibrationPattern(NotificationCompat.Builder notificationBuilder,
                                            String vibrationPattern) {

        if (vibrationPattern == null) {
            notificationBuilder.setVibrate(null);
            return;
        }

        switch (vibrationPattern) {
            case "Long":
                Log.d(TAG, "setVibrationPattern: long");
                notificationBuilder.setVibrate(Vibrator.TWO_SHOT_LONG_VIBRATION_PATTERN);
                break;
            case "Short":
                Log.d(TAG, "setVibrationPattern: short");
                notificationBuilder.setVibrate(Vibrator.TWO_SHOT_SHORT_VIBRATION_PATTERN);
                break;
            case "None":
                Log.d(TAG, "setVibrationPattern: none");
                break;
        }
    }

    /**
     * Cancels ids 111 and -111 under the general tag.
     */
    public static void cancelIncomingCallNotification() {
        NotificationsHelper.cancelNotification(INCOMING_CALL_NOTIFICATION_ID);
    }

    public static void cancelNotification(int notificationId) {
        cancelNotification(notificationId, GENERAL_NOTIFICATION_TAG);
    }

    /**
     * For example, id 5 removes both 5 and -5 under the given tag; a notification with the same id
     * but a different tag stays.
     */
    public static void cancelNotification(int notificationId, String tag) {
        Log.d(TAG, "cancelNotification() for id=" + notificationId);
        NotificationManager notificationManager = getNotificationManager();
        notificationManager.cancel(tag, notificationId);
        // also cancel the notification posted under the negated id
        notificationManager.cancel(tag, notificationId * -1);
    }

    /**
     * Removes every notification this app has posted, whatever its tag or id.
     */
    public static void cancelAllNotifications() {
        NotificationManager notificationManager = getNotificationManager();
        notificationManager.cancelAll();
    }

    /**
     * Looked up from the application context on each call; no instance is kept.
     */
    private static NotificationManager getNotificationManager() {
        return (NotificationManager) BaseTalsaTraApplication.getContext()
                .getSystemService(Context.NOTIFICATION_SERVICE);
    }

    /**
     * Does nothing below Android 8.0, which has no channels. createNotificationChannel with an
     * existing id updates that channel instead of adding a second one.
     */
    public static void createFBNotificationChannels() {

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            for (FBNotificationChannel fbNotificationChannel : FB_NOTIFICATION_CHANNELS) {
                createFBNotificationChannel(fbNotificationChannel);
            }

            for (FBNotificationChannel fbNotificationChannel : DEPRECATED_FB_NOTIFICATION_CHANNELS) {
                deleteFBNotificationChannel(fbNotificationChannel);
            }
        }
    }

    private static Uri getNotificationToneUriForIncomingCall() {
        String uri =
                "android.resource://" + BaseTalsaTraApplication
                        .getContext().getApplicationContext().getPackageName() +
                        INCOMING_RINGTONE_PATH;
        return Uri.parse(Uri.parse(uri).toString());
    }

    /**
     * Creates a channel at default importance, public on the lock screen. VIDEO gets no sound, the
     * incoming-call channels get the bundled ringtone with alarm audio attributes, and the
     * high-importance variant is raised to IMPORTANCE_HIGH. GENERAL, the only channel passed from
     * createFBNotificationChannels, matches no case and keeps the channel's default sound.
     */
    @TargetApi(26)
    private static void createFBNotificationChannel(FBNotificationChannel fbNotificationChannel) {
        String channelName = ResourcesManager.getString(fbNotificationChannel.getChannelNameResId());
        String channelDescription =
                ResourcesManager.getString(fbNotificationChannel.getChannelDescriptionResId());
        NotificationChannel fbChannel =
                new NotificationChannel(fbNotificationChannel.getChannelId(), channelName,
                        NotificationManager.IMPORTANCE_DEFAULT);

        fbChannel.setDescription(channelDescription);
        fbChannel.setLockscreenVisibility(Notification.VISIBILITY_PUBLIC);

        switch (fbNotificationChannel) {
            case VIDEO:
                fbChannel.setSound(null, null);
                break;
            case INCOMING_CALL:
            case INCOMING_CALL_HIGH_IMPORTANCE:
                fbChannel.setSound(getNotificationToneUriForIncomingCall(), new AudioAttributes.Builder()
                        .setContentType(AudioAttributes.USAGE_ALARM)
                        .setUsage(AudioAttributes.USAGE_ALARM).build());

                if (fbNotificationChannel
                        .equals(FBNotificationChannel.INCOMING_CALL_HIGH_IMPORTANCE)) {
                    fbChannel.setImportance(NotificationManager.IMPORTANCE_HIGH);
                }
                break;
        }

        NotificationManager notificationManager =
                BaseTalsaTraApplication.getContext().getSystemService(NotificationManager.class);
        // If getSystemService returns null, the channel is not created and nothing is logged.
        if (notificationManager != null) {
            notificationManager.createNotificationChannel(fbChannel);
        }
    }

    @TargetApi(26)
    private static void deleteFBNotificationChannel(FBNotificationChannel fbNotificationChannel) {
        NotificationManager notificationManager =
                BaseTalsaTraApplication.getContext().getSystemService(NotificationManager.class);
        if (notificationManager != null) {
            notificationManager.deleteNotificationChannel(fbNotificationChannel.getChannelId());
        }
    }
}
