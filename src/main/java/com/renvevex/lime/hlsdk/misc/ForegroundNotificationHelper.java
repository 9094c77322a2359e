/*
 * Builds the ongoing notification for an active call and, on Android 8.0 and later, registers its
 * channel first. createForegroundNotification creates the channel through createChannel, sets a
 * tap to reopen InCallActivity and an action button to send a hangup intent to the in-call service
 * class HLClient reports, and returns the built Notification for the caller to show.
 */
package com.renvevex.lime.hlsdk.misc;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.media.AudioAttributes;
import android.net.Uri;
import android.os.Build;
import android.text.TextUtils;

import androidx.annotation.RequiresApi;
import androidx.core.app.NotificationCompat;

import com.renvevex.lime.hlsdk.R;
import com.renvevex.lime.hlsdk.client.HLClient;
import com.renvevex.lime.hlsdk.controllers.InCallActivity;

public class ForegroundNotificationHelper
{
  public ForegroundNotificationHelper ()
  {
  }

  public static Notification createForegroundNotification (Context context, String callerName)
  {
    // Channels exist only from API 26, and registering the same ID again does not create a
    // duplicate, so this can run for every call.
    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O)
    {
      createChannel(
          context,
          context.getString (R.string.notification_channel_sdk_name_2),
          context.getString (R.string.notification_channel_sdk_2_description),
          context.getString (R.string.notification_channel_sdk_2_id),
          NotificationManager.IMPORTANCE_DEFAULT);
    }
    Intent activeCallIntent = new Intent (context, InCallActivity.class);
    // SINGLE_TOP with CLEAR_TOP reuses a running InCallActivity and removes activities above it
    // rather than stacking a new copy.
    activeCallIntent.setFlags (Intent.FLAG_ACTIVITY_SINGLE_TOP | Intent.FLAG_ACTIVITY_CLEAR_TOP);
    // FLAG_IMMUTABLE keeps the wrapped intent from being altered when fired; API 31 and later
    // requires choosing a mutability flag.
    PendingIntent bringAppForeground = PendingIntent.getActivity (context, 0, activeCallIntent, PendingIntent.FLAG_IMMUTABLE);

    Intent stopCallIntent = new Intent (context, HLClient.INSTANCE.getInCallService());
    stopCallIntent.setAction ("com.renvevex.lime.HANGUP");
    PendingIntent stopCallPending = PendingIntent.getService (context, 0, stopCallIntent, PendingIntent.FLAG_IMMUTABLE);

    // The builder's channel ID must match the registered one for the notification to show on API
    // 26+; ongoing blocks swipe-dismissal, silent drops sound and vibration, and the chronometer
    // counts up the call time.
    NotificationCompat.Builder notificationBuilder =
        new NotificationCompat.Builder (context, context.getString (R.string.notification_channel_sdk_2_id))
            .setContentTitle (context.getString (R.string.ACTIVE_CALL_NOTIFICATION_TITLE, callerName))
            .setContentText (context.getString (R.string.ACTIVE_CALL_NOTIFICATION_MESSAGE))
            .setSmallIcon (R.drawable.ic_notification_24px)
            .setOngoing (true)
            .setSilent (true)
            .setUsesChronometer (true);

    // This button starts the service instead of an activity.
    notificationBuilder.addAction (
        R.drawable.ic_call_end_white_48dp,
        context.getString (R.string.ACTIVE_CALL_NOTIFICATION_EXIT_CALL),
        stopCallPending);

    notificationBuilder.setContentIntent (bringAppForeground);

    return notificationBuilder.build ();
  }


  /**
   * creates a notification channel with the following parameters
   *
   * @param channelName notification channel name [A human readable name for this channel]
   * @param channelDescription channel description [human-readable description of this app notification channel]
   * @param channelId used to create notification builders by setting the channel ID associated in the builder to a notification channel ID
   * @param channelPriority channel importance [Level of importance by the notifications posted to this channel]
   */

  @RequiresApi (api = Build.VERSION_CODES.O)
  public static void createChannel (Context context, CharSequence channelName, String channelDescription, String channelId, int channelPriority)
  {
    NotificationChannel mNotificationChannel = new NotificationChannel (channelId, channelName, channelPriority);
    mNotificationChannel.setDescription (channelDescription);

    // Only a channel whose ID equals notification_channel_3_id gets the res/raw incoming_call
    // ringtone, and the sound is fixed once the channel is first registered.
    if (TextUtils.equals (mNotificationChannel.getId (), context.getString (R.string.notification_channel_3_id)))
    {
      // Configure the notification channel.
      AudioAttributes mAudioAttributes = new AudioAttributes.Builder ()
          .setUsage (AudioAttributes.USAGE_NOTIFICATION_RINGTONE)
          .setContentType (AudioAttributes.CONTENT_TYPE_MUSIC)
          .build ();

      mNotificationChannel.setSound (Uri.parse ("android.resource://" + context.getPackageName () + "/raw/" +
          "incoming_call"), mAudioAttributes);
    }

    NotificationManager notificationManager =
        (NotificationManager) context.getSystemService (Context.NOTIFICATION_SERVICE);

    // getSystemService can return null, and the channel is then not created.
    if (notificationManager != null)
    {
      notificationManager.createNotificationChannel (mNotificationChannel);
    }

  }

}
