/*
 * Handles incoming GCM messages: the message field is logged and, unless GCMHelper.isActive shows
 * the app in front, posted as a notification that carries the app label as its title and reopens
 * AppActivity. getID gives each notification its own number, used as both the notification id and
 * the PendingIntent request code, so notifications stack instead of replacing one another.
 */
package com.brasafen.plugins.gcm;

import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.NotificationCompat;
import android.util.Log;

import com.google.android.gms.gcm.GcmListenerService;
import com.bririlin.warship.R;

import java.util.concurrent.atomic.AtomicInteger;

import org.cocos2dx.lua.AppActivity;

public class MyGcmListenerService extends GcmListenerService {

    private static final String TAG = "MyGcmListenerService";
    /**
     * Starts at 0, so ids begin at 1; it lives only in memory, so a new process counts from 1
     * again.
     */
    private final static AtomicInteger counter = new AtomicInteger(0);

    @Override
    public void onMessageReceived(String from, Bundle data) {
        String message = data.getString("message");
        Log.d(TAG, "From: " + from);
        Log.d(TAG, "Message: " + message);

        if (GCMHelper.isActive) return;
        sendNotification(message);
    }

    private void sendNotification(String message) {

        int requestID = getID();

        Intent intent = new Intent(this, AppActivity.class);
        // CLEAR_TOP with SINGLE_TOP reuses a running AppActivity instead of stacking another.
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
        PendingIntent pendingIntent = PendingIntent.getActivity(this, requestID, intent, PendingIntent.FLAG_ONE_SHOT);

        Context context = getBaseContext();
        int stringId = context.getApplicationInfo().labelRes;
        // The title is the application label, resolved through its string resource id.
        String title = context.getString(stringId);

        Uri defaultSoundUri= RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION);
        NotificationCompat.Builder builder = new NotificationCompat.Builder(this)
                .setSmallIcon(R.drawable.icon)
                .setContentTitle(title)
                .setContentText(message)
                .setAutoCancel(true)
                .setSound(defaultSoundUri)
                .setContentIntent(pendingIntent);

        NotificationManager notificationManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);

        notificationManager.notify(requestID, builder.build());
    }

    public static int getID() {
        return counter.incrementAndGet();
    }
}
