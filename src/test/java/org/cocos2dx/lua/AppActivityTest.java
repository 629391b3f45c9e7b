/*
 * Robolectric tests that start the manifest's launcher activity, or a portrait GameActivity
 * subclass, and then call GameActivity's static Lua entry points. They check the window flags, the
 * view tree, the intents started, the init JSON, and what each Lua function id receives. Lua
 * results are read back through luaGot from the log lines that Cocos2dxLuaJavaBridge writes as "id
 * value" under its tag. Each test starts an activity before calling the static entry points.
 */
package org.cocos2dx.lua;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Looper;
import android.os.SystemClock;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.brasafen.plugin.notifiacation.LocalNotification;
import com.brasafen.plugins.gcm.GCMHelper;
import com.bririlin.warship.BuildConfig;
import com.bririlin.warship.R;
import java.io.File;
import java.util.List;
import java.util.Locale;
import org.cocos2dx.lib.Cocos2dxGLSurfaceView;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.mivefen.game.ApiResult;
import org.mivefen.game.GameActivity;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity.IntentForResult;
import org.robolectric.shadows.ShadowLog;

/**
 * Robolectric builds the application from the app's manifest and resources, which is what launch
 * and the R ids rely on.
 */
@RunWith(RobolectricTestRunner.class)
public class AppActivityTest {

    /** Starts the manifest's launcher activity, as the device's launcher does. */
    public static ActivityController<? extends Activity> launch() throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        // Asks the package manager for the launch intent, so the test follows whatever the
        // manifest declares as launcher instead of naming AppActivity.
        Intent intent = context.getPackageManager().getLaunchIntentForPackage(context.getPackageName());
        Class<? extends Activity> launcher = Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class);
        // setup() drives the activity through create, start, post-create, resume and visible, as a
        // real launch does.
        return Robolectric.buildActivity(launcher, intent).setup();
    }

    /** What the Lua function with this id last got through the engine's bridge. */
    static String luaGot(int luaFunctionId) {
        // Only the newest line under the bridge's tag counts; with no lines, last is "" and the
        // result is null.
        List<ShadowLog.LogItem> logs = ShadowLog.getLogsForTag("Cocos2dxLuaJavaBridge");
        String last = logs.isEmpty() ? "" : logs.get(logs.size() - 1).msg;
        // The id must be followed by a space, so for id 7 the line "71 x" gives null, while "7
        // {\"result\":1}" gives {"result":1}.
        return last.startsWith(luaFunctionId + " ") ? last.substring(last.indexOf(' ') + 1) : null;
    }

    @Test
    public void launchIsFullScreenLandscapeWithSplashOverGlViewAndPluginsSet() throws Exception {
        Activity activity = launch().get();

        assertTrue(activity instanceof AppActivity);
        assertEquals(ActivityInfo.SCREEN_ORIENTATION_SENSOR_LANDSCAPE, activity.getRequestedOrientation());
        // Masking keeps just these two bits, so other visibility flags set on the decor view don't
        // affect the check.
        int hidden = View.SYSTEM_UI_FLAG_HIDE_NAVIGATION | View.SYSTEM_UI_FLAG_FULLSCREEN;
        assertEquals(hidden, activity.getWindow().getDecorView().getSystemUiVisibility() & hidden);
        // The content view's first child is the FrameLayout that Cocos2dxActivity.init installs.
        // The GL view is added to it first, so the splash sits at index 1, drawn above it.
        ViewGroup frame = (ViewGroup) ((ViewGroup) activity.findViewById(android.R.id.content)).getChildAt(0);
        View glView = frame.getChildAt(0);
        assertTrue(glView instanceof Cocos2dxGLSurfaceView);
        assertTrue((glView.getSystemUiVisibility() & View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY) != 0);
        ImageView logo = (ImageView) frame.getChildAt(1).findViewById(R.id.splash_img_1);
        assertNotNull(logo.getDrawable());
        assertEquals(Color.BLACK, ((ColorDrawable) logo.getBackground()).getColor());
        // assertSame requires the plugins to hold this exact activity, the one passed to their
        // init calls in AppActivity.onCreate.
        assertSame(activity, LocalNotification.mActivity);
        assertSame(activity, GCMHelper.mActivity);
    }

    @Test
    public void nativeInitRemovesTheSplashAndShowSplashBringsItBack() throws Exception {
        Activity activity = launch().get();

        // The init JSON's result must equal ApiResult.successed, which is 1, and the splash logo
        // must then be gone from the view tree.
        JSONObject init = new JSONObject(GameActivity.luaNativeInit());
        assertEquals(ApiResult.successed, init.getInt("result"));
        assertNull(activity.findViewById(R.id.splash_img_1));

        GameActivity.luaShowSplashScreen();
        assertNotNull(activity.findViewById(R.id.splash_img_1));

        // From the GL thread, native init can run before the posted show has reached the screen.
        GameActivity.luaNativeInit();
        // This thread plays the GL thread. The join guarantees that both calls have returned
        // before the main looper is idled.
        Thread gl = new Thread(() -> {
            GameActivity.luaShowSplashScreen();
            GameActivity.luaNativeInit();
        });
        gl.start();
        gl.join();
        // Idling runs whatever the two calls posted to the main thread; the later init must still
        // leave no splash, whatever order those tasks ran in.
        shadowOf(Looper.getMainLooper()).idle();
        assertNull(activity.findViewById(R.id.splash_img_1));
    }

    @Test
    public void initParamsComeFromTheAppTheBuildAndTheDevice() throws Exception {
        launch();

        // appname comes from the application label, channel from the manifest's "channel"
        // meta-data, and ip from Utils.hostIPAdress.
        JSONObject init = new JSONObject(GameActivity.getInitParams());
        assertEquals("Warship", init.getString("appname"));
        assertEquals(BuildConfig.FLAVOR, init.getString("flavor"));
        assertEquals(BuildConfig.VERSION_NAME, init.getString("version_name"));
        assertEquals(BuildConfig.VERSION_CODE, init.getInt("version_code"));
        assertEquals(BuildConfig.APPLICATION_ID, init.getString("application_id"));
        assertEquals("official", init.getString("channel"));
        String ip = init.getString("ip");
        // Mirrors findHostIPAdress: either no address at all, or a dotted IPv4 address outside
        // 127.x.x.x.
        assertTrue(ip, ip.isEmpty() || (ip.matches("\\d+\\.\\d+\\.\\d+\\.\\d+") && !ip.startsWith("127.")));
        assertEquals(Locale.getDefault().getCountry(), init.getString("country_code"));
        assertEquals(Locale.getDefault().getLanguage(), init.getString("language_code"));
        assertEquals(Build.MODEL, init.getString("device_name"));
        // Release name followed by the SDK level in parentheses, for example "11(30)".
        assertEquals(Build.VERSION.RELEASE + "(" + Build.VERSION.SDK_INT + ")", init.getString("device_version"));
        assertEquals(0, init.getInt("debug"));
    }

    @Test
    public void sendMailOpensAChooserForTheMailAndTellsLua() throws Exception {
        Activity activity = launch().get();

        // The two comma-separated recipients must become a two-element EXTRA_EMAIL array. Lua id 7
        // must already hold success before any activity result arrives.
        GameActivity.luaSendMail("{\"recipients\":\"a@example.org,b@example.org\",\"subject\":\"Hi\",\"body\":\"Text\"}", 7);

        IntentForResult started = shadowOf(activity).getNextStartedActivityForResult();
        assertEquals(GameActivity.share_request_code, started.requestCode);
        // The started intent is a chooser, and the actual mail intent travels inside it as
        // EXTRA_INTENT.
        Intent mail = started.intent.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, mail.getAction());
        assertEquals("message/rfc822", mail.getType());
        assertEquals(2, mail.getStringArrayExtra(Intent.EXTRA_EMAIL).length);
        assertEquals("Hi", mail.getStringExtra(Intent.EXTRA_SUBJECT));
        assertEquals("Text", mail.getStringExtra(Intent.EXTRA_TEXT));
        assertEquals(ApiResult.json_successed, luaGot(7));
    }

    @Test
    public void shareOpensAChooserWithTheImageAndLuaHearsTheResult() throws Exception {
        Activity activity = launch().get();

        GameActivity.luaShare("{\"share_msg\":\"Join\",\"share_img\":\"/sdcard/shot.png\",\"share_url\":\"http://example.org\"}", 9);

        IntentForResult started = shadowOf(activity).getNextStartedActivityForResult();
        Intent share = started.intent.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, share.getAction());
        assertEquals("image/*", share.getType());
        // The share text is the message, a newline, then the URL.
        assertEquals("Join\nhttp://example.org", share.getStringExtra(Intent.EXTRA_TEXT));
        assertEquals(Uri.fromFile(new File("/sdcard/shot.png")), share.getParcelableExtra(Intent.EXTRA_STREAM));

        // Unlike mail, share reports to Lua only when the activity result comes back; RESULT_OK
        // gives success for id 9.
        shadowOf(activity).receiveResult(started.intent, Activity.RESULT_OK, null);
        assertEquals(ApiResult.json_successed, luaGot(9));
    }

    @Test
    public void shareAndMailReportFailureToLua() throws Exception {
        Activity activity = launch().get();

        // Without share_img, failure reaches Lua at once and no chooser is started.
        GameActivity.luaShare("{\"share_msg\":\"Join\",\"share_url\":\"http://example.org\"}", 11);
        assertEquals(ApiResult.json_failure, luaGot(11));
        assertNull(shadowOf(activity).getNextStartedActivityForResult());

        // "no_image" makes a text-only share: type text/plain and no stream extra. A
        // RESULT_CANCELED result then gives failure.
        GameActivity.luaShare("{\"share_msg\":\"Join\",\"share_img\":\"no_image\",\"share_url\":\"u\"}", 12);
        IntentForResult started = shadowOf(activity).getNextStartedActivityForResult();
        Intent share = started.intent.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals("text/plain", share.getType());
        assertFalse(share.hasExtra(Intent.EXTRA_STREAM));
        shadowOf(activity).receiveResult(started.intent, Activity.RESULT_CANCELED, null);
        assertEquals(ApiResult.json_failure, luaGot(12));

        // With checkActivities on, starting an intent that no installed activity handles throws
        // ActivityNotFoundException, and luaSendMail must then report failure to id 13.
        shadowOf(RuntimeEnvironment.getApplication()).checkActivities(true);
        GameActivity.luaSendMail("{\"recipients\":\"a@example.org\"}", 13);
        assertEquals(ApiResult.json_failure, luaGot(13));
    }

    @Test
    public void resumeAndPauseTellThePluginsWhetherTheGameIsInFront() throws Exception {
        ActivityController<? extends Activity> controller = launch();
        // setup() has already resumed the activity, so both plugins must report active.
        assertTrue(LocalNotification.isActive && GCMHelper.isActive);

        controller.pause();
        assertFalse(LocalNotification.isActive || GCMHelper.isActive);

        controller.resume();
        assertTrue(LocalNotification.isActive && GCMHelper.isActive);
    }

    /** A game that picks its splash mode from the intent and plays in portrait. */
    public static class SplashGame extends GameActivity {
        /**
         * Passes the splash mode from the "splash" extra and a 60000 ms duration to the
         * three-argument onCreate. valueOf throws if the extra is missing or names no SplashEnum
         * constant.
         */
        @Override
        protected void onCreate(Bundle savedInstanceState) {
            onCreate(savedInstanceState, SplashEnum.valueOf(getIntent().getStringExtra("splash")), 60000);
        }

        @Override
        public boolean isLandScape() {
            return false;
        }
    }

    private static Activity startGame(String splash) {
        // Each call builds a new activity, so the one built last is the one the static entry
        // points act on.
        return Robolectric.buildActivity(SplashGame.class, new Intent().putExtra("splash", splash)).setup().get();
    }

    @Test
    public void splashModesPickTheirLayoutAndNativeInitWaitsOutTheSplash() throws Exception {
        Activity none = startGame("None");
        // The None mode must add neither splash image, and isLandScape returning false must give
        // sensor portrait.
        assertEquals(ActivityInfo.SCREEN_ORIENTATION_SENSOR_PORTRAIT, none.getRequestedOrientation());
        assertNull(none.findViewById(R.id.splash_img_1));
        assertNull(none.findViewById(R.id.splash_img_full));

        Activity full = startGame("FullScreen");
        assertNotNull(((ImageView) full.findViewById(R.id.splash_img_full)).getDrawable());
        assertNull(full.findViewById(R.id.splash_img_1));

        // The window requires luaNativeInit to return only after more than 50000 ms of uptime and
        // at most 60000 ms, that is, once most of the 60000 ms splash has passed, and with the
        // full-screen splash then removed.
        long before = SystemClock.uptimeMillis();
        GameActivity.luaNativeInit();
        long waited = SystemClock.uptimeMillis() - before;
        assertTrue("waited " + waited, waited > 50000 && waited <= 60000);
        assertNull(full.findViewById(R.id.splash_img_full));
    }

    @Test
    public void aCopyBroughtToFrontFinishesItself() {
        // Only create runs; an instance created from a brought-to-front intent must already be
        // finishing by then.
        Activity copy = Robolectric.buildActivity(AppActivity.class,
                new Intent().addFlags(Intent.FLAG_ACTIVITY_BROUGHT_TO_FRONT)).create().get();
        assertTrue(copy.isFinishing());
    }
}
