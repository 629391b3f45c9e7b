/*
 * Robolectric tests of push handling through the services that the manifest registers for the Play
 * services actions. deliver starts the service found for the RECEIVE action with a message intent;
 * GcmListenerService passes its extras and "from" to onMessageReceived. A notification must appear
 * only after the game is paused, and its tap must open AppActivity. The token refresh action must
 * resolve to MyInstanceIDListenerService.
 */
package org.cocos2dx.lua;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ResolveInfo;

import com.brasafen.plugins.gcm.MyInstanceIDListenerService;
import java.util.List;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

@RunWith(RobolectricTestRunner.class)
public class PushTest {

    private final Context context = RuntimeEnvironment.getApplication();

    /** The service that the manifest registers for this Play services action. */
    private Class<? extends Service> serviceFor(String action) throws Exception {
        // The query is limited to this package, and exactly one match is required so that delivery
        // cannot go to an ambiguous service.
        List<ResolveInfo> found = context.getPackageManager()
                .queryIntentServices(new Intent(action).setPackage(context.getPackageName()), 0);
        assertEquals(1, found.size());
        return Class.forName(found.get(0).serviceInfo.name).asSubclass(Service.class);
    }

    /** Delivers a push message as Play services does: the registered service started with it. */
    private void deliver(String message) throws Exception {
        Intent intent = new Intent("com.google.android.c2dm.intent.RECEIVE")
                .putExtra("from", "/topics/fleet").putExtra("message", message);
        // create then startCommand with flags 0 and start id 1 mirrors a started service;
        // onStartCommand stops the service afterwards.
        Robolectric.buildService(serviceFor(intent.getAction()), intent).create().startCommand(0, 1);
    }

    @Test
    public void pushMessageBecomesANotificationOnlyWhileTheGameIsBehind() throws Exception {
        ActivityController<?> game = AppActivityTest.launch();
        NotificationManager manager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);

        // The game is still resumed here, so the message must be dropped and the manager must hold
        // nothing.
        deliver("Ignored in front");
        assertEquals(0, shadowOf(manager).size());

        game.pause();
        deliver("Your fleet is back");
        // After pause, the first posted notification must carry the app label as title and the
        // message as text.
        Notification notification = shadowOf(manager).getAllNotifications().get(0);
        assertEquals("Warship", notification.extras.getString(Notification.EXTRA_TITLE));
        assertEquals("Your fleet is back", notification.extras.getString(Notification.EXTRA_TEXT));
        Intent tap = shadowOf(notification.contentIntent).getSavedIntent();
        assertEquals(AppActivity.class.getName(), tap.getComponent().getClassName());
    }

    @Test
    public void tokenRefreshIsRegisteredWithPlayServices() throws Exception {
        // The InstanceID action must resolve to this exact class.
        assertEquals(MyInstanceIDListenerService.class, serviceFor("com.google.android.gms.iid.InstanceID"));
    }
}
