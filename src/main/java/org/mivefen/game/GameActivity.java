/*
 * Base activity for the Cocos2d-x game: a subclass calls one of the onCreate overloads with a
 * splash mode, an optional minimum splash time and a debug flag, and answers isLandScape to fix
 * the orientation. The screen is kept immersive. A splash image from assets is laid over the game
 * view during init and stays until Lua calls luaNativeInit, which waits out what is left of the
 * splash time, removes the splash and returns startup parameters as JSON. The static lua* entry
 * points work through sActivity, run UI work on the UI thread, and report to Lua callbacks by id
 * with ApiResult JSON strings. Chooser results come back through onActivityResult.
 */
package org.mivefen.game;

import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.SystemClock;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;

import org.cocos2dx.lib.Cocos2dxActivity;
import org.cocos2dx.lib.Cocos2dxGLSurfaceView;
import org.cocos2dx.lib.R;
import org.json.JSONException;
import org.json.JSONObject;

public abstract class GameActivity extends Cocos2dxActivity {

    @Override
    public Cocos2dxGLSurfaceView onCreateView() {
        // Stored before hideSystemUI, which sets its flags on this view.
        glSurfaceView = super.onCreateView();
        hideSystemUI();
        return glSurfaceView;
    }

    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        super.onWindowFocusChanged(hasFocus);
        if (hasFocus) {
            // The flags are applied again every time the window regains focus.
            hideSystemUI();
        }
    }

    /**
     * None skips the splash; Normal and FullScreen pick the layout and image view that
     * addSplashScreen inflates.
     */
    public enum SplashEnum {
        None,
        Normal,
        FullScreen
    }

    public static  GameActivity sActivity;
    private static long         sSplashStartTime;
    /**
     * Minimum time in ms that luaNativeInit keeps the splash up, counted from sSplashStartTime;
     * remvoeSplashScreen sets it to zero.
     */
    private static long         sSplashDuration;
    /**
     * 1 or 0, sent to Lua as debug by getInitParams.
     */
    private static int          sDebug;

    private                 Cocos2dxGLSurfaceView glSurfaceView;

    protected void onCreate(Bundle savedInstanceState, SplashEnum splash, boolean debug) {
        onCreate(savedInstanceState, splash, 0, debug);
    }

    protected void onCreate(Bundle savedInstanceState, SplashEnum splash) {
        onCreate(savedInstanceState, splash, 0, false);
    }

    protected void onCreate(Bundle savedInstanceState, SplashEnum splash, long splashDuration) {
        onCreate(savedInstanceState, splash, splashDuration, false);
    }

    protected void onCreate(Bundle savedInstanceState, SplashEnum splash, long splashDuration, boolean debug) {
        // mSplash is set before super.onCreate because Cocos2dxActivity.onCreate calls init, which
        // runs addSplashScreen and reads it.
        mSplash   = splash;
        sSplashDuration = splashDuration;
        sDebug    = debug ? 1 : 0;
        super.onCreate(savedInstanceState);
        View decorView = getWindow().getDecorView();
        // Hide the navigation bar and the status bar.
        decorView.setSystemUiVisibility(View.SYSTEM_UI_FLAG_HIDE_NAVIGATION | View.SYSTEM_UI_FLAG_FULLSCREEN);
        // Static handle through which the static lua* entry points reach the activity.
        sActivity = this;

        if (isLandScape()) {
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR_LANDSCAPE);
        }
        else {
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR_PORTRAIT);
        }

        Intent intent = getIntent();
        // an already running task was brought to front, so this duplicate instance is closed
        if ((intent.getFlags() & Intent.FLAG_ACTIVITY_BROUGHT_TO_FRONT) != 0) {
            finish();
            return;
        }

        Utils.setGameActivity(this);
    }

    private void hideSystemUI() {

        // Set the IMMERSIVE flag.
        // Set the content to appear under the system bars so that the content
        // doesn't resize when the system bars hide and show
        int flags = View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY | View.SYSTEM_UI_FLAG_LAYOUT_STABLE |
                    View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN |
                    View.SYSTEM_UI_FLAG_HIDE_NAVIGATION | // hide nav bar
                    View.SYSTEM_UI_FLAG_FULLSCREEN;       // hide status bar

        glSurfaceView.setSystemUiVisibility(flags);
    }

    @Override
    public void init() {
        super.init();
        // Added after super.init, which sets up the mFrameLayout that the splash is added to.
        addSplashScreen();
    }

    public abstract boolean isLandScape();

    /**
     * Subclasses may override this; the default asks Utils.
     */
    public String getChannelName() {
        return Utils.getChannelName();
    }

    public static void luaShowSplashScreen() {
        // Posted to the UI thread because it inflates and adds views; it also restarts the splash
        // timer.
        sActivity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                sActivity.addSplashScreen();
            }
        });
    }

    public static String luaNativeInit() {
        // Splash Screen implement.
        long current_time = System.currentTimeMillis();
        // For example, a duration of 3000 ms with the splash shown 1200 ms ago sleeps 1800 ms. If
        // no splash was ever shown, the start time is 0, the value is negative and nothing waits.
        // The sleep blocks the calling thread.
        long sleep_time = sSplashDuration - (current_time - sSplashStartTime);
        if (sleep_time > 0) {
            SystemClock.sleep(sleep_time);
        }

        // Removal is posted to the UI thread, so it may still be pending when the JSON is
        // returned.
        remvoeSplashScreen();
        return getInitParams();
    }

    public static int mBackGroundColor = Color.BLACK;

    public void setSplashScreenBackgroudColor(int color) {
        mBackGroundColor = color;
    }

    private SplashEnum mSplash;

    public void addSplashScreen() {

        // Returns before the start time is set.
        if (mSplash == SplashEnum.None) return;

        sSplashStartTime = System.currentTimeMillis();

        InputStream input_stream = null;
        int layout_id = 0, image_id = 0;
        // Only Normal and FullScreen reach here, and each sets both ids.
        switch (mSplash) {
            case Normal:
                layout_id = R.layout.splash_screen;
                image_id  = R.id.splash_img_1;
                break;
            case FullScreen:
                layout_id = R.layout.splash_full_screen;
                image_id  = R.id.splash_img_full;
                break;
        }
        mView                  = getLayoutInflater().inflate(layout_id, null);
        ImageView  imageView  = mView.findViewById(image_id);
        try {
            // Both modes show the same asset image, with mBackGroundColor behind it.
            input_stream = getAssets().open("res/splash_logo.jpg");
            Drawable d   = Drawable.createFromStream(input_stream, null);
            input_stream.close();
            imageView.setImageDrawable(d);
            imageView.setBackgroundColor(mBackGroundColor);
        } catch (IOException e) {
            e.printStackTrace();
        }

        // mView is static so that remvoeSplashScreen can find and remove it.
        mFrameLayout.addView(mView);
    }

    public static View mView;

    public static void remvoeSplashScreen() {
        // Set to zero so that a later luaNativeInit does not wait again.
        sSplashDuration = 0;

        // Checked on the UI thread, so a splash whose posted add has not run yet is removed too.
        sActivity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // A repeated removal finds mView null and does nothing.
                if (mView != null) {
                    sActivity.mFrameLayout.removeView(mView);
                    mView = null;
                }
            }
        });
    }

    /**
     * Keys that Lua reads at startup; on a JSONException, ApiResult.json_failure is returned
     * instead.
     */
    public static String getInitParams() {
        try {
            JSONObject jsonObject = new JSONObject();
            jsonObject.put("appname", Utils.getAppName());
            jsonObject.put("flavor", Utils.getFlavorName());
            jsonObject.put("channel", sActivity.getChannelName());
            jsonObject.put("ip", Utils.hostIPAdress);
            jsonObject.put("result", ApiResult.successed);
            jsonObject.put("version_name", Utils.getVersionName());
            jsonObject.put("version_code", Utils.getVersionCode());
            jsonObject.put("country_code", Utils.getCountryCode());
            jsonObject.put("language_code", Utils.getLanguageCode());
            jsonObject.put("application_id", Utils.getApplicationId());
            jsonObject.put("device_name", Build.MODEL);
            // Release name and SDK level, for example 9(28).
            jsonObject.put("device_version", String.format("%s(%d)", Build.VERSION.RELEASE, Build.VERSION.SDK_INT));
            jsonObject.put("debug", sDebug);
            return jsonObject.toString();
        }
        catch (JSONException e) {
            e.printStackTrace();
            return ApiResult.json_failure;
        }
    }

    /**
     * Request code for both the mail and share choosers; onActivityResult matches on it.
     */
    public static int share_request_code = 100;

    public static void luaSendMail(final String params, final int nCallBackFunc) {
        Log.d("GameActivity", params);
        sActivity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                try {
                    JSONObject jsonObject = new JSONObject(params);
                    // recipients is one comma-separated string; for example, "a,b" gives two
                    // entries, and spaces are not trimmed.
                    String to[] = jsonObject.getString("recipients").split(",");
                    Intent intent = new Intent(Intent.ACTION_SEND);
                    intent.setType("message/rfc822");
                    intent.putExtra(Intent.EXTRA_EMAIL, to);
                    if (jsonObject.has("subject")) {
                        intent.putExtra(Intent.EXTRA_SUBJECT, jsonObject.getString("subject"));
                    }
                    if (jsonObject.has("body")) {
                        intent.putExtra(Intent.EXTRA_TEXT, jsonObject.getString("body"));
                    }
                    try {
                        Intent chooser = Intent.createChooser(intent, "Email");
                        sActivity.startActivityForResult(chooser, share_request_code);
                        // Success is reported once the chooser starts, not when the mail is sent;
                        // failure is reported only on ActivityNotFoundException or bad JSON.
                        Utils.callLuaFunctionWithString(nCallBackFunc, ApiResult.json_successed);
                    } catch (ActivityNotFoundException ex) {
                        ex.printStackTrace();
                        Utils.callLuaFunctionWithString(nCallBackFunc, ApiResult.json_failure);
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                    Utils.callLuaFunctionWithString(nCallBackFunc, ApiResult.json_failure);
                }
            }
        });
    }

    /**
     * Callback id of the latest luaShare call, replaced by each call.
     */
    public static int share_callfunc;

    // The chooser's result goes to the Lua callback of the last share.
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == share_request_code) {
            // Any chooser started with share_request_code, the mail one included, reports here to
            // the current share_callfunc: RESULT_OK maps to success, anything else to failure.
            Utils.callLuaFunctionWithString(share_callfunc, resultCode == RESULT_OK ? ApiResult.json_successed : ApiResult.json_failure);
        }
    }

    /*
     *  call from lua
     */
    public static void luaShare(final String params, int call_func) {
        // Stored before parsing so that onActivityResult can answer this call's callback.
        share_callfunc = call_func;

        try {
            JSONObject jsonObject = new JSONObject(params);
            final String share_msg = jsonObject.getString("share_msg");
            final String share_img = jsonObject.getString("share_img");
            // All three keys are required; a missing one reports failure right away through the
            // catch below.
            final String share_url = jsonObject.getString("share_url");

            sActivity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    Intent intent = new Intent();
                    intent.setAction(Intent.ACTION_SEND);
                    intent.putExtra(Intent.EXTRA_TEXT, share_msg + "\n" + share_url);

                    intent.setType("text/plain");

                    if (!share_img.equals("no_image")) {
                        intent.putExtra(Intent.EXTRA_STREAM, Uri.fromFile(new File(share_img)));
                        intent.setType("image/*");
                    }

                    intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    sActivity.startActivityForResult(Intent.createChooser(intent, "Share"), share_request_code);
                }
            });
        }
        catch (JSONException e) {
            e.printStackTrace();
            Utils.callLuaFunctionWithString(call_func, ApiResult.json_failure);
        }
    }
}
