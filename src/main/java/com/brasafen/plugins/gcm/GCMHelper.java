/*
 * Holds the activity and context for push handling, plus the isActive flag that
 * MyGcmListenerService reads to skip notifications while the app is in front; onResume and onPause
 * keep that flag current.
 */
package com.brasafen.plugins.gcm;

import android.app.Activity;
import android.content.Context;
import android.util.Log;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GoogleApiAvailability;

public class GCMHelper {
    private static final String TAG = "GCMHelper";

    public static Activity mActivity;
    public static Context mContext;
    private static final  int PLAY_SERVICES_RESOLUTION_REQUEST = 9000;
    //收到推送后如果游戏/App正在前台的话,忽略这个推送
    public static boolean isActive = false;

    public static void init(Activity activity, Context context) {
        mActivity = activity;
        mContext  = context;

        checkPlayServices();

        // init counts as foreground until the first onPause.
        isActive = true;
    }

    // 注册App运行状态
    public static void onResume() {
        isActive = true;
    }

    // 注册前后运行状态
    public static void onPause() {
        isActive = false;
    }

    public static void pushSetAccount(String tags, int limit) {
        Log.d(TAG, "pushSetAccount");
    }

    private static boolean checkPlayServices() {
        GoogleApiAvailability apiAvailability = GoogleApiAvailability.getInstance();

        int result = apiAvailability.isGooglePlayServicesAvailable(mActivity);
        // Any status other than SUCCESS, such as missing or outdated Play services, gives false.
        return result == ConnectionResult.SUCCESS;
    }
}
