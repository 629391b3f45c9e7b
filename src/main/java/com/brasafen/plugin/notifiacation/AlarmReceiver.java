/*
 * Turns an alarm broadcast scheduled by LocalNotification.startAlarm into a system notification,
 * and drops it while LocalNotification.isActive shows the app in the foreground. It reads back the
 * title, message, id and class extras that startAlarm packed. The id serves as both the
 * notification id and the PendingIntent request code, and class names the activity that a tap
 * reopens.
 */
package com.brasafen.plugin.notifiacation;

import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.NotificationCompat;
import android.util.Log;

public class AlarmReceiver extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {

        Log.d("Unity", "Alarm Recieved!");

        //收到推送后如果游戏/App正在前台的话,忽略这个推送
        if (LocalNotification.isActive) return;

        Bundle bundle = intent.getExtras();
        String message = bundle.getString("message");
        String title   = bundle.getString("title");
        int    id      = bundle.getInt("id");
        String cls     = bundle.getString("class");

        Class redirect_class = null;
        try {
            redirect_class = Class.forName(cls);
        } catch (ClassNotFoundException e) {
            e.printStackTrace();
        }

        Intent notifyIntent = new Intent(context, redirect_class);
        // CLEAR_TOP with SINGLE_TOP brings an existing instance of the activity forward instead of
        // stacking a new one.
        notifyIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
        // FLAG_ONE_SHOT lets the tap fire once; the per-alarm id keeps each notification's
        // PendingIntent distinct.
        PendingIntent pendingIntent = PendingIntent.getActivity(context, id, notifyIntent, PendingIntent.FLAG_ONE_SHOT);

        // The small icon is found by the drawable name icon in the host package at run time.
        int icon_id = context.getResources().getIdentifier("icon", "drawable", context.getPackageName());
        Uri soundUri = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION);
        NotificationCompat.Builder notificationBuilder = new NotificationCompat.Builder(context)
                .setSmallIcon(icon_id)
                .setContentTitle(title)
                .setContentText(message)
                .setAutoCancel(true)
                .setSound(soundUri)
                .setContentIntent(pendingIntent);

        NotificationManager notificationManager =
                (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);

        notificationManager.notify(id, notificationBuilder.build());
    }
}
