package org.cocos2dx.lua;

import android.os.Bundle;

import com.brasafen.plugin.notifiacation.LocalNotification;
import com.brasafen.plugins.gcm.GCMHelper;
import com.bririlin.warship.BuildConfig;
import org.mivefen.game.GameActivity;

/**
 * The game's launcher activity: a landscape GameActivity with the normal splash, which sets the
 * local notification and push plugins going and tells them when the game is in the foreground.
 */
public class AppActivity extends GameActivity {

    private static final long SPLASH_DURATION = 2000;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState, SplashEnum.Normal, SPLASH_DURATION, BuildConfig.DEBUG);
        LocalNotification.init(this, this);
        GCMHelper.init(this, this);
    }

    @Override
    public boolean isLandScape() {
        return true;
    }

    @Override
    protected void onResume() {
        super.onResume();
        LocalNotification.onResume();
        GCMHelper.onResume();
    }

    @Override
    protected void onPause() {
        super.onPause();
        LocalNotification.onPause();
        GCMHelper.onPause();
    }
}
