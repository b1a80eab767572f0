/*
 * Turns incoming Firebase data messages into system notifications for the logged-in user.
 * onMessageReceived parses the stored UserId and the message's user_id and copies the payload
 * fields into instance fields. It calls processNotification only when both ids match and the
 * stored flag is "ON". processNotification maps the type to a target activity, puts the key into
 * Config statics and the Intent, and stores a PendingIntent in resultPendingIntent. The builders
 * read that field plus the title, text and info fields, so they must run after it; Android 8.0 and
 * later post through a channel, older versions through NotificationCompat.
 */
package com.velvirio.edmc;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Build;
import android.support.annotation.RequiresApi;
import android.support.v4.app.NotificationCompat;
import android.support.v4.app.TaskStackBuilder;

import com.google.firebase.messaging.FirebaseMessagingService;
import com.google.firebase.messaging.RemoteMessage;

import java.util.Random;

public class MyFirebaseMessagingService extends FirebaseMessagingService {

    /**
     * Channel id and display name shared by createChannels and sendChannelNotification; the id
     * must match in both for the notification to land on this channel.
     */
    private static final String NOTIFICATION_CHANNEL_ID = "com.velvirio.edmc.notification";
    private static final String NOTIFICATION_CHANNEL_NAME = "EDMC Notification";
    private NotificationManager manager;
    private PendingIntent resultPendingIntent;
    private Integer loginid;
    private Integer userid;
    private String notificationtitle;
    private String notificationtext;
    private String notificationinfo;
    private String notificationtype;
    private String notificationkey;
    private String notificationflag;
    /**
     * Chosen at random per message; the pre-8.0 path also uses it as the notification id.
     */
    private Integer notificationid;


    @Override
    public void onMessageReceived(RemoteMessage remoteMessage) {
        // Load User Information
        SharedPreferences sharedPreferences = getSharedPreferences("userInfo", MODE_PRIVATE);

        Random random = new Random();
        notificationid = random.nextInt(); // also the request code that keeps each notification's own intent
        // Both ids must parse as integers: an empty stored UserId and a missing user_id key, which
        // yields null, both throw NumberFormatException.
        try {
            loginid = Integer.parseInt(sharedPreferences.getString("UserId", ""));
            userid = Integer.parseInt(remoteMessage.getData().get("user_id"));
        } catch (NumberFormatException e) {
            return; // nobody is logged in, or the message is for no user
        }

        // Missing keys leave these fields null; the notification builders read them later.
        notificationtitle = remoteMessage.getData().get("title");
        notificationtext = remoteMessage.getData().get("text");
        notificationinfo = remoteMessage.getData().get("info");
        notificationtype = remoteMessage.getData().get("type");
        notificationkey = remoteMessage.getData().get("key");
        notificationflag = sharedPreferences.getString("UserNotificationFlag", "");

        if (remoteMessage.getData().size() > 0) {
            // Only notify the logged-in user, and only when notifications are switched on
            if (loginid.equals(userid) && notificationflag.contentEquals("ON")) {
                processNotification();
                // Set whenever the user and flag match, even when processNotification found no
                // known type and posted nothing.
                Config.NOTIFICATION_COUNT =true;
            }
        }
    }

    private void processNotification() {
        // Stays false for any type not listed below, and in that case nothing is posted.
        Boolean isOK = false;

        // Each matching branch sets NOTIFICATION_USER and KEY_PASS and also puts the key into the
        // Intent as "key", so the target screen can take it from either place.
        if (notificationtype.contentEquals("User")) {
            Config.NOTIFICATION_USER =true;
            Config.KEY_PASS = notificationkey;
            Intent resultIntent = new Intent(getBaseContext(), UserProfileActivity.class);
            resultIntent.putExtra("key", notificationkey);
            TaskStackBuilder stackBuilder = TaskStackBuilder.create(getBaseContext());
            // The back stack places the parent chain declared for UserListActivity beneath the
            // target, so Back from the opened screen goes into the app rather than out of it.
            stackBuilder.addParentStack(UserListActivity.class);
            stackBuilder.addNextIntent(resultIntent);
            // FLAG_UPDATE_CURRENT replaces the extras of an existing PendingIntent with the same
            // request code; the random notificationid keeps the codes apart, so earlier
            // notifications keep their own key.
            resultPendingIntent = stackBuilder.getPendingIntent(notificationid, PendingIntent.FLAG_UPDATE_CURRENT);
            isOK = true;

        }
        else if (notificationtype.contentEquals("Pre-Registration")) {
            Config.NOTIFICATION_USER =true;
            Config.KEY_PASS = notificationkey;
            Intent resultIntent = new Intent(getBaseContext(), PreRegistrationActivity.class);
            resultIntent.putExtra("key", notificationkey);
            TaskStackBuilder stackBuilder = TaskStackBuilder.create(getBaseContext());
            stackBuilder.addParentStack(UserListActivity.class);
            stackBuilder.addNextIntent(resultIntent);
            resultPendingIntent = stackBuilder.getPendingIntent(notificationid, PendingIntent.FLAG_UPDATE_CURRENT);
            isOK = true;

        }
        else if (
                    (notificationtype.contentEquals("New-Registration")
                    | notificationtype.contentEquals("PhysicalExam")
                    | notificationtype.contentEquals("Blood")
                    | notificationtype.contentEquals("Urine")
                    | notificationtype.contentEquals("Xray")
                    | notificationtype.contentEquals("XrayFilm") )
        ) {
            Config.NOTIFICATION_USER =true;
            Config.KEY_PASS = notificationkey;
            Config.KEY_PASS_EXT_1 = notificationtype;

            Intent resultIntent = new Intent(getBaseContext(), NotificationMedicalActivity.class);
            resultIntent.putExtra("key", notificationkey);
            resultIntent.putExtra("type", notificationtype);

            TaskStackBuilder stackBuilder = TaskStackBuilder.create(getBaseContext());
            stackBuilder.addParentStack(UserListActivity.class);
            stackBuilder.addNextIntent(resultIntent);
            resultPendingIntent = stackBuilder.getPendingIntent(notificationid, PendingIntent.FLAG_UPDATE_CURRENT);
            isOK = true;

        }
        else if (
                        (notificationtype.contentEquals("FIT")
                        | notificationtype.contentEquals("HELD-UP")
                        | notificationtype.contentEquals("UNFIT") )
        ) {
            Config.NOTIFICATION_USER =true;
            Config.KEY_PASS = notificationkey;
            Intent resultIntent = new Intent(getBaseContext(), MedicalResultIndividualActivity.class);
            resultIntent.putExtra("key", notificationkey);
            TaskStackBuilder stackBuilder = TaskStackBuilder.create(getBaseContext());
            stackBuilder.addParentStack(UserListActivity.class);
            stackBuilder.addNextIntent(resultIntent);
            resultPendingIntent = stackBuilder.getPendingIntent(notificationid, PendingIntent.FLAG_UPDATE_CURRENT);
            isOK = true;

        }

        // Only for OK conditions
        if (isOK) {
            // Channels exist from API 26; below it the compat builder is used and no channel is
            // created.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                //---- For Android 8.0 & Above ------------------
                createChannels();
                Notification.Builder builder = sendChannelNotification();
                // This path posts under a fresh random id, not under notificationid as the pre-8.0
                // path does.
                getManager().notify(new Random().nextInt(), builder.build());

            } else {
                //-----For Android below 8.0----------------------
                sendNonChannelNotification();
            }
        }
    }

    //-------- For Android 8.0 & Above -------------------------------------------------------
    private void createChannels() {
        // The highest importance level; VISIBILITY_PRIVATE hides the notification's content on a
        // secure lock screen.
        NotificationChannel edmtChannel = new NotificationChannel(NOTIFICATION_CHANNEL_ID, NOTIFICATION_CHANNEL_NAME, NotificationManager.IMPORTANCE_MAX);
        edmtChannel.enableLights(true);
        edmtChannel.enableVibration(true);
        edmtChannel.setLightColor(Color.GREEN);
        edmtChannel.setLockscreenVisibility(Notification.VISIBILITY_PRIVATE);
        getManager().createNotificationChannel(edmtChannel);
    }
    //-------- For Android 8.0 & Above -------------------------------------------------------
    public NotificationManager getManager() {
        // Fetched once and cached for later calls.
        if (manager == null) {
            manager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
        }
        return manager;
    }
    //-------- For Android 8.0 & Above -------------------------------------------------------
    @RequiresApi(api = Build.VERSION_CODES.O)
    public Notification.Builder sendChannelNotification() {

        Uri notification_Sound =  RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION);

        // On 8.0 and later the channel's sound and vibration settings apply, and those set on this
        // builder are ignored.
        return new Notification.Builder(getApplicationContext(), NOTIFICATION_CHANNEL_ID)
                .setSmallIcon(R.drawable.logo)
                .setContentTitle(notificationtitle)
                .setContentText(notificationtext)
                .setContentInfo(notificationinfo)
                .setAutoCancel(true)
                .setSound(notification_Sound)
                .setVibrate(new long[]{0, 250, 100, 250})
                .setContentIntent(resultPendingIntent);
    }


    //-------- For Less then 8.0 -------------------------------------------------------
    public void sendNonChannelNotification() {

        Uri notificationSound = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION);
        // Below 8.0 the builder's own sound and vibration are used: the pattern {0, 250, 100, 250}
        // means no delay, 250 ms on, 100 ms off, 250 ms on.
        NotificationCompat.Builder notifiBuilder = new NotificationCompat.Builder(this)
                .setSmallIcon(R.drawable.logo)
                .setContentTitle(notificationtitle)
                .setContentText(notificationtext)
                .setContentInfo(notificationinfo)
                .setAutoCancel(true)
                .setSound(notificationSound)
                .setVibrate(new long[]{0, 250, 100, 250})
                .setContentIntent(resultPendingIntent);

        NotificationManager notificationManager = (NotificationManager)
                getSystemService(Context.NOTIFICATION_SERVICE);
        // Posts under notificationid, the same number used as the PendingIntent request code.
        notificationManager.notify(notificationid, notifiBuilder.build());

    }
}
