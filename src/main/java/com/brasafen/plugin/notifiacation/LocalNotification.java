/*
 * Schedules local notifications with AlarmManager. startAlarm takes a fresh id from getID, packs
 * title, message, id and the current activity's class into a broadcast for AlarmReceiver, and arms
 * an RTC_WAKEUP alarm interval seconds ahead, once or repeating. The last id handed out is kept in
 * shared preferences, so init in a new process continues the sequence and clearLocalNotification
 * knows how many ids to cancel, counting from 0, before it resets the counter. init must run
 * before scheduling or clearing, because both use mActivity. onResume and onPause set isActive,
 * which AlarmReceiver checks to drop alarms while the app is in front.
 */
package com.brasafen.plugin.notifiacation;

import android.app.Activity;
import android.app.AlarmManager;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.util.Log;

import java.util.Calendar;
import java.util.concurrent.atomic.AtomicInteger;

import org.json.JSONException;
import org.json.JSONObject;
import org.mivefen.game.Utils;

public class LocalNotification {

    public static Activity mActivity;
    public static Context  mContext;
    //收到推送后如果游戏/App正在前台的话,忽略这个推送
    public static boolean isActive = false;

    public static void init(Activity activity, Context context) {

        mActivity = activity;
        mContext  = context;
        // A new process goes on from the last id handed out, so alarms still pending keep theirs.
        if (counter.get() == INIT_ID) {
            // Only a counter still at -1 is overwritten, so a later init in the same process does
            // not roll back ids given out since; with nothing saved it stays -1.
            counter.set(activity.getSharedPreferences(PREFS, Context.MODE_PRIVATE).getInt(SAVED_ID, INIT_ID));
        }
    }

    // 注册App运行状态
    public static void onResume() {
        isActive = true;
    }

    // 注册前后台运行状态
    public static void onPause() {
        isActive = false;
    }

    // 本地推送
    public static void localNotification(int interval, String text) {
        startAlarm(Utils.getAppName(), text, interval);
    }

    // 本地推送
    public static void localNotification(final String params) {
        // Runs on the UI thread. params is JSON like {"text":"Hi","interval":60,"repeat":"day"},
        // where text and interval are required; if either is missing, the JSONException is printed
        // and the request is dropped.
        mActivity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                try {
                    JSONObject json = new JSONObject(params);
                    String     repeat = "";
                    if (json.has("repeat")) {
                        repeat = json.getString("repeat");
                    }
                    startAlarm(Utils.getAppName(), json.getString("text"), json.getInt("interval"), repeat);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        });
    }

    // 本地推送
    public static void startAlarm(String title, String message, int interval, String repeat) {

        Log.i("Unity", "startAlarm..." + title + "  " + message + "   " + interval);

        AlarmManager am = (AlarmManager) mActivity.getSystemService(Context.ALARM_SERVICE);
        Intent       intent = new Intent(mActivity, AlarmReceiver.class); // Alarm唤醒时所要启动的Broadcast类的地址
        // The same id becomes the broadcast request code, the extra that AlarmReceiver posts
        // under, and a value that clearLocalNotification later sweeps.
        int          id = getID();

        PendingIntent sender;
        intent.putExtra("title", title);
        intent.putExtra("message", message);
        intent.putExtra("id", id);
        intent.putExtra("class", mActivity.getLocalClassName());               // 传递给新的activity的信息
        // Intents to AlarmReceiver differ only in extras, which PendingIntent matching ignores, so
        // without distinct request codes FLAG_UPDATE_CURRENT would overwrite an earlier alarm's
        // extras.
        sender = PendingIntent.getBroadcast(mActivity, id, intent, PendingIntent.FLAG_UPDATE_CURRENT); // id一定要不一样

        Calendar calendar = Calendar.getInstance();
        // For example, interval 3600 gives the current wall-clock time plus 3,600,000 ms.
        calendar.add(Calendar.SECOND, interval); // 加上interval秒的间隔

        if (repeat.isEmpty()) {
            /*
                RTC_WAKEUP：到了设定时间时唤醒系统回调。
                RTC：不会唤醒系统，但到了设定时间会去回调。
                ELAPSED_REALTIME：不会唤醒手机，但到了设定时间会去回调。
                ELAPSED_REALTIME_WAKEUP：到了设定时间时唤醒系统回调。
             */
            am.set(AlarmManager.RTC_WAKEUP, calendar.getTimeInMillis(), sender);
        }
        else {
            long intervalMillis = 0;
            if (repeat.equals("second")) {
                // Period in ms per unit; the largest, weekday, is 1000*60*60*24*7 = 604,800,000,
                // which still fits in int before widening to long.
                intervalMillis = 1000;
            } else if (repeat.equals("minute")) {
                intervalMillis = 1000 * 60;
            } else if (repeat.equals("hour")) {
                intervalMillis = 1000 * 60 * 60;
            } else if (repeat.equals("day")) {
                intervalMillis = 1000 * 60 * 60 * 24;
            } else if (repeat.equals("weekday")) {
                intervalMillis = 1000 * 60 * 60 * 24 * 7;
            } else {
                Log.e("Unity", "Invalid repeat interval:" + repeat);
            }
            // setInexactRepeating lets the system shift each delivery, so repeats are not exact to
            // the period.
            am.setInexactRepeating(AlarmManager.RTC_WAKEUP, calendar.getTimeInMillis(), intervalMillis, sender);
        }
    }

    // 清除所有的推送
    public static void clearLocalNotification() {
        NotificationManager notificationManager =
                (NotificationManager) mActivity.getSystemService(Context.NOTIFICATION_SERVICE);
        // This only removes shown notifications; pending alarms are cancelled in the loop below.
        notificationManager.cancelAll();

        int alarmCnt;
        // The counter is still at its start value when no id has been saved yet. Alarms may still
        // remain from a run before ids were saved, so ids 0..499 are swept.
        if (counter.get() == INIT_ID) {
            alarmCnt = 500;
            counter.set(0);
        } else {
            // With ids 0..N given out, the counter holds N, so N+1 ids are swept; for example,
            // counter 4 gives alarmCnt 5, covering ids 0 to 4.
            alarmCnt = counter.get() + 1;
            // Reset to 0 rather than -1, so the next getID returns 1.
            counter.set(0);
        }
        Log.w("Unity", "began:" + alarmCnt + ">>>" + System.currentTimeMillis());

        // 按照已分配的id逐个取消Alarm
        for (int i = 0; i < alarmCnt; ++i) {
            Intent alarmIntent = new Intent(mActivity, AlarmReceiver.class);
            // The request code i and the AlarmReceiver component identify the alarm; extras are
            // not compared, so this bare intent matches the one scheduled with id i.
            PendingIntent pendingIntent = PendingIntent.getBroadcast(mActivity, i, alarmIntent, PendingIntent.FLAG_CANCEL_CURRENT);
            AlarmManager alarmMgr = (AlarmManager) mActivity.getSystemService(Context.ALARM_SERVICE);
            alarmMgr.cancel(pendingIntent);
        }
        Log.w("Unity", "end:" + System.currentTimeMillis());
    }

    /**
     * Sentinel for no id given out or restored yet, tested by init and clearLocalNotification.
     */
    private static final int           INIT_ID   = -1;
    // Where the last id handed out is kept across process restarts.
    private static final String        PREFS     = "LocalNotification";
    private static final String        SAVED_ID  = "id";
    /**
     * Starts at -1, so the first getID returns 0. That matches the sweep, which begins at 0. init
     * restores the last saved id in a new process.
     */
    private final static AtomicInteger counter   = new AtomicInteger(INIT_ID);

    public static int getID() {
        int id = counter.incrementAndGet();
        // Saved on every call, so the stored value is the last id issued; apply writes in the
        // background and returns at once.
        mActivity.getSharedPreferences(PREFS, Context.MODE_PRIVATE).edit().putInt(SAVED_ID, id).apply();
        return id;
    }

    // 本地推送
    public static void startAlarm(String title, String message, int interval) {

        Log.i("Unity", "startAlarm..." + title + "  " + message + "   " + interval);

        AlarmManager am       = (AlarmManager) mActivity.getSystemService(Context.ALARM_SERVICE);
        Intent       intent   = new Intent(mActivity, AlarmReceiver.class); // Alarm唤醒时所要启动的Broadcast类的地址

        // Same scheduling as the four-argument startAlarm with an empty repeat: a single
        // RTC_WAKEUP alarm.
        int          id       = getID();
        PendingIntent sender;
        intent.putExtra("title", title);
        intent.putExtra("message", message);
        intent.putExtra("id", id);
        intent.putExtra("class", mActivity.getLocalClassName());   // 传递给新的activity的信息
        sender = PendingIntent.getBroadcast(mActivity, id, intent, PendingIntent.FLAG_UPDATE_CURRENT); // id一定要不一样

        Calendar calendar = Calendar.getInstance();
        calendar.add(Calendar.SECOND, interval); // 加上interval秒的间隔

        /*
            RTC_WAKEUP：到了设定时间时唤醒系统回调。
            RTC：不会唤醒系统，但到了设定时间会去回调。
            ELAPSED_REALTIME：不会唤醒手机，但到了设定时间会去回调。
            ELAPSED_REALTIME_WAKEUP：到了设定时间时唤醒系统回调。
         */
        am.set(AlarmManager.RTC_WAKEUP, calendar.getTimeInMillis(), sender);
    }
}
