/*
 * Turns each incoming Firebase data message into a system notification whose tap target depends on
 * login state and the message type. onMessageReceived pulls the type, record id and text from the
 * data map and hands them to sendNotification. sendNotification picks the activity, updates the
 * stored notification_count flag, sometimes sends a local broadcast, and builds the notification
 * in one of three API-level branches. Every notification is posted under id 0, so a new message
 * replaces the one still showing.
 */
package com.zaltadex.fcm;

import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Intent;
import android.graphics.BitmapFactory;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Build;
import android.util.Log;

import androidx.core.app.NotificationCompat;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.google.firebase.messaging.FirebaseMessagingService;
import com.google.firebase.messaging.RemoteMessage;
import com.zaltadex.R;
import com.zaltadex.Utils.CommonUtility;
import com.zaltadex.Utils.Constant;
import com.zaltadex.activity.FeedsDetailsNewActivity;
import com.zaltadex.activity.HomeActivity;
import com.zaltadex.activity.LoginActivity;

public class MyFirebaseMessagingService extends FirebaseMessagingService {

    private static final String TAG = "MyFirebaseMsgService";

    String notificationType  = "";
    /**
     * Holds the builder across the API-level branches of sendNotification so the final notify call
     * can build it whichever branch ran.
     */
    NotificationCompat.Builder notification;
    @Override
    public void onMessageReceived(RemoteMessage remoteMessage) {
        Log.d(TAG, "From: " + remoteMessage.getFrom());

        // sessionName and typeDesc stay empty; they are passed through only to fill
        // sendNotification's parameters.
        String messageBody = "",notificationType = "",sessionName = "",sessionId = "",typeDesc = "";

        // Concatenating with "" turns a missing type key into the string "null", which matches
        // none of the type checks and so falls to the HomeActivity path when a user is logged in.
        notificationType =  ""+remoteMessage.getData().get("type");
        // record_id is copied only when present, so sessionId stays "" rather than "null" for
        // messages without it.
        if (remoteMessage.getData().get("record_id") != null){
            sessionId = ""+remoteMessage.getData().get("record_id");
        }

        // The text is used as-is and may be null when the key is absent; it becomes the
        // notification text and, on API 26 and up, the channel description.
        messageBody = remoteMessage.getData().get("message");
        sendNotification(messageBody,sessionId,sessionName,typeDesc,notificationType);
    }

    private void sendNotification(String messageBody, String sessionId, String sessionName, String typeDesc, String notificationType) {

        Intent intent = null;

        String userId = CommonUtility.getGlobalString(MyFirebaseMessagingService.this, "user_id");

        // An empty stored user_id counts as logged out, and logged-out users get LoginActivity
        // with no extras.
        if (!userId.equalsIgnoreCase("")){

            // The flag is first set to "1" and then reset to "0" in the non-feed branch, so only
            // feed_like and feed_comment leave it at "1".
            CommonUtility.setGlobalString(MyFirebaseMessagingService.this, "notification_count", "1");
            if (notificationType.equalsIgnoreCase("feed_like") || notificationType.equalsIgnoreCase("feed_comment")){
                intent = new Intent(MyFirebaseMessagingService.this, FeedsDetailsNewActivity.class);
                // The record id goes into the static Constant.feedId rather than an extra; for
                // example, type feed_comment with record_id 42 opens FeedsDetailsNewActivity with
                // Constant.feedId set to "42".
                Constant.feedId = ""+sessionId;
            }else{
                intent = new Intent(MyFirebaseMessagingService.this, HomeActivity.class);
                CommonUtility.setGlobalString(MyFirebaseMessagingService.this, "notification_count", "0");
            }

            // Marks the launch origin for both logged-in targets; the login path gets no such
            // extra.
            intent.putExtra("comeFrom", "notification");

        }else{
            intent = new Intent(MyFirebaseMessagingService.this, LoginActivity.class);
        }

        Intent brodCastIntent = null;
        // A session message also notifies in-process receivers registered for this action with
        // type "New Session". This happens whether or not a user is logged in, and the
        // notification is still posted afterwards.
        if (notificationType.equalsIgnoreCase("session")){
            brodCastIntent = new Intent();
            brodCastIntent.setAction("com.zaltadex.activity.HomeActivity");
            brodCastIntent.putExtra("type","New Session");
            LocalBroadcastManager.getInstance(MyFirebaseMessagingService.this).sendBroadcast(brodCastIntent);
        }

        // SINGLE_TOP reuses the target activity if it is already on top of its task instead of
        // stacking another copy.
        intent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
        // FLAG_ONE_SHOT lets this PendingIntent fire only once.
        PendingIntent pendingIntent = PendingIntent.getActivity(MyFirebaseMessagingService.this, 0 /* Request code */, intent, PendingIntent.FLAG_ONE_SHOT);

        Uri defaultSoundUri = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION);

        // set notification
        NotificationManager manager;
        final String CHANNEL_ID = "id_notification_channel";    //my channel id
        manager = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);


        // API 26 and up must register a channel before posting, because from Oreo a notification
        // without a registered channel is not shown; API 21 and all other versions below 26 build
        // a colored notification without one.
        if (Build.VERSION.SDK_INT == Build.VERSION_CODES.LOLLIPOP) {

            notification = new NotificationCompat.Builder(getApplicationContext(), CHANNEL_ID)
                    .setSmallIcon(R.drawable.status_icon)
                    .setLargeIcon(BitmapFactory.decodeResource(this.getResources(), R.mipmap.ic_launcher))
                    .setContentTitle("Zaltadex")
                    .setContentText(messageBody)
                    .setAutoCancel(true)
                    .setSound(defaultSoundUri)
                    .setContentIntent(pendingIntent)
                    .setPriority(NotificationCompat.PRIORITY_MAX);

            // Set Color
            notification.setColor(getResources().getColor(R.color.teal));    //set icon color

        } else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {

            int importance = NotificationManager.IMPORTANCE_HIGH;
            NotificationChannel mChannel = new NotificationChannel(
                    CHANNEL_ID, "Zaltadex", importance);

            // Configure the notification channel.
            mChannel.setDescription(messageBody);
            mChannel.enableLights(true);
            // Sets the notification light color for notifications posted to this
            // channel, if the device supports this feature.
            mChannel.setLightColor(getResources().getColor(R.color.teal));
            // Re-creating a channel with an existing id updates its name and description but keeps
            // the importance it was first created with, so each message rewrites the description
            // with its own text.
            manager.createNotificationChannel(mChannel);

            // From API 26 the channel importance, not setPriority, decides how prominently the
            // notification appears.
            notification = new NotificationCompat.Builder(getApplicationContext(), CHANNEL_ID)
                    .setSmallIcon(R.drawable.status_icon)
                    .setLargeIcon(BitmapFactory.decodeResource(this.getResources(), R.mipmap.ic_launcher))
                    .setContentTitle("Zaltadex")
                    .setContentText(messageBody)
                    .setAutoCancel(true)
                    .setBadgeIconType(NotificationCompat.BADGE_ICON_LARGE)
                    .setChannelId(CHANNEL_ID)
                    .setSound(defaultSoundUri)
                    .setWhen(System.currentTimeMillis())
                    .setPriority(NotificationCompat.PRIORITY_MAX)
                    .setContentIntent(pendingIntent);

        }else{
            // On versions below 26 the channel id given to the builder is ignored.
            notification = new NotificationCompat.Builder(getApplicationContext(), CHANNEL_ID)
                    .setSmallIcon(R.drawable.status_icon)
                    .setLargeIcon(BitmapFactory.decodeResource(this.getResources(), R.mipmap.ic_launcher))
                    .setContentTitle("Zaltadex")
                    .setContentText(messageBody)
                    .setAutoCancel(true)
                    .setSound(defaultSoundUri)
                    .setContentIntent(pendingIntent)
                    .setPriority(NotificationCompat.PRIORITY_MAX);

            // Set Color
            notification.setColor(getResources().getColor(R.color.teal));    //set icon color

        }

        // Send the notification.
        manager.notify(0, notification.build());
    }
}
