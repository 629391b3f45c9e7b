/*
 * Robolectric tests of the local notification plugin with AppActivity launched. Alarms are read
 * from the shadow AlarmManager, and firing is simulated by calling AlarmReceiver.onReceive
 * directly with the intent saved in an alarm's PendingIntent. Notifications are counted on the
 * shadow NotificationManager, and must appear only after the activity is paused. The last test
 * also resets the plugin's private counter by reflection to check how ids continue after a
 * restart.
 */
package org.cocos2dx.lua;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;

import com.brasafen.plugin.notifiacation.AlarmReceiver;
import com.brasafen.plugin.notifiacation.LocalNotification;
import com.bririlin.warship.R;
import java.lang.reflect.Field;
import java.util.List;
import java.util.concurrent.atomic.AtomicInteger;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowAlarmManager.ScheduledAlarm;

@RunWith(RobolectricTestRunner.class)
public class LocalNotificationTest {

    /**
     * The same application context that the launched activity runs in, so its system services hold
     * what the plugin scheduled and posted.
     */
    private final Context context = RuntimeEnvironment.getApplication();

    private ShadowAlarmManager alarms() {
        return shadowOf((AlarmManager) context.getSystemService(Context.ALARM_SERVICE));
    }

    private List<Notification> shown() {
        return shadowOf((NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE)).getAllNotifications();
    }

    /** The intent that the alarm hands to AlarmReceiver when it fires. */
    private static Intent firedBy(ScheduledAlarm alarm) {
        // The shadow PendingIntent keeps the intent it was created with, which is what the alarm
        // would deliver.
        return shadowOf(alarm.operation).getSavedIntent();
    }

    @Test
    public void localNotificationSetsAnAlarmForAlarmReceiver() throws Exception {
        AppActivityTest.launch();

        long before = System.currentTimeMillis();
        // The delay is in seconds: 60 must put the trigger between before + 60000 and after +
        // 60000 ms.
        LocalNotification.localNotification(60, "Come back");
        long after = System.currentTimeMillis();

        ScheduledAlarm alarm = alarms().getNextScheduledAlarm();
        assertEquals(AlarmManager.RTC_WAKEUP, alarm.getType());
        assertTrue(alarm.getTriggerAtMs() >= before + 60000 && alarm.getTriggerAtMs() <= after + 60000);
        // An interval of 0 means a one-shot alarm.
        assertEquals(0, alarm.getIntervalMs());
        Intent intent = firedBy(alarm);
        assertEquals(AlarmReceiver.class.getName(), intent.getComponent().getClassName());
        assertEquals("Warship", intent.getStringExtra("title"));
        assertEquals("Come back", intent.getStringExtra("message"));
        assertEquals(AppActivity.class.getName(), intent.getStringExtra("class"));
    }

    @Test
    public void jsonSetsOneShotOrDailyAlarmsAndMalformedJsonSetsNone() throws Exception {
        AppActivityTest.launch();

        // getNextScheduledAlarm removes the alarm it returns, so each check sees only the alarm
        // just set, and the list is empty again before the malformed JSON.
        LocalNotification.localNotification("{\"text\":\"Once\",\"interval\":30}");
        ScheduledAlarm once = alarms().getNextScheduledAlarm();
        assertEquals(0, once.getIntervalMs());
        assertEquals("Once", firedBy(once).getStringExtra("message"));

        // "repeat":"day" must turn the alarm into one that repeats every
        // AlarmManager.INTERVAL_DAY.
        LocalNotification.localNotification("{\"text\":\"Daily\",\"interval\":30,\"repeat\":\"day\"}");
        assertEquals(AlarmManager.INTERVAL_DAY, alarms().getNextScheduledAlarm().getIntervalMs());

        // This JSON is unterminated, so no alarm may be added.
        LocalNotification.localNotification("{\"text\":\"No interval\"");
        assertEquals(0, alarms().getScheduledAlarms().size());
    }

    @Test
    public void firedAlarmPostsANotificationOnlyWhileTheGameIsBehind() throws Exception {
        ActivityController<?> game = AppActivityTest.launch();
        LocalNotification.localNotification(60, "Fleet repaired");
        Intent fired = firedBy(alarms().getNextScheduledAlarm());

        // While the game is resumed, the fired alarm must post nothing; after pause, the same
        // intent must post exactly one notification.
        new AlarmReceiver().onReceive(context, fired);
        assertEquals(0, shown().size());

        game.pause();
        new AlarmReceiver().onReceive(context, fired);
        Notification notification = shown().get(0);
        assertEquals("Warship", notification.extras.getString(Notification.EXTRA_TITLE));
        assertEquals("Fleet repaired", notification.extras.getString(Notification.EXTRA_TEXT));
        assertEquals(R.drawable.icon, notification.getSmallIcon().getResId());
        // The tap intent must open AppActivity, the class named in the alarm's "class" extra.
        Intent tap = shadowOf(notification.contentIntent).getSavedIntent();
        assertEquals(AppActivity.class.getName(), tap.getComponent().getClassName());
    }

    @Test
    public void clearCancelsShownNotificationsAndAlarmsAndIdsStartAgain() throws Exception {
        AppActivityTest.launch().pause();
        LocalNotification.localNotification(60, "First");
        LocalNotification.localNotification(120, "Second");
        // peek leaves both alarms scheduled, so clearLocalNotification must cancel the one still
        // pending as well as the one shown.
        new AlarmReceiver().onReceive(context, firedBy(alarms().peekNextScheduledAlarm()));
        assertEquals(1, shown().size());

        LocalNotification.clearLocalNotification();
        assertEquals(0, shown().size());
        assertEquals(0, alarms().getScheduledAlarms().size());

        LocalNotification.localNotification(60, "Again");
        // After the clear, the next alarm's id must be 1 again.
        assertEquals(1, firedBy(alarms().getNextScheduledAlarm()).getIntExtra("id", -1));

        // A new process starts with the counter at its start value; pending alarms keep their ids.
        Field counter = LocalNotification.class.getDeclaredField("counter");
        counter.setAccessible(true);
        ((AtomicInteger) counter.get(null)).set(-1);
        AppActivityTest.launch();
        LocalNotification.localNotification(60, "After restart");
        assertEquals(2, firedBy(alarms().getNextScheduledAlarm()).getIntExtra("id", -1));
    }
}
