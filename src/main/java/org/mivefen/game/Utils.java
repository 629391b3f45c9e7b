/*
 * Gathers app, build, device and network facts for the init JSON, and passes string results back
 * to Lua callbacks. Everything reads from one static GameActivity that setGameActivity stores, so
 * setGameActivity must run before getAppName, getChannelName or callLuaFunctionWithString; before
 * that, those methods dereference null. setGameActivity also refreshes hostIPAdress on each call,
 * so the address reflects the network at that moment. The build values come from BuildConfig
 * constants, and the locale values come from the default Locale at call time.
 */
package org.mivefen.game;

import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.util.Log;

import java.net.Inet4Address;
import java.net.InetAddress;
import java.net.NetworkInterface;
import java.net.SocketException;
import java.util.Collections;
import java.util.Locale;

import com.bririlin.warship.BuildConfig;
import org.cocos2dx.lib.Cocos2dxLuaJavaBridge;

/**
 * App and device facts for the init JSON, and the way back to Lua callbacks.
 */
public class Utils {

    /**
     * Holds the activity last passed to setGameActivity; it stays null until the first call.
     */
    private static GameActivity sGameActivity;
    // The device's own IPv4 address, empty when it has none besides the loopback one.
    public static String        hostIPAdress = "";

    public static void setGameActivity(GameActivity activity) {
        sGameActivity = activity;
        // The lookup runs only here, so a network change after this call is not seen until
        // setGameActivity is called again.
        hostIPAdress  = findHostIPAdress();
    }

    private static String findHostIPAdress() {
        try {
            for (NetworkInterface networkInterface : Collections.list(NetworkInterface.getNetworkInterfaces())) {
                for (InetAddress address : Collections.list(networkInterface.getInetAddresses())) {
                    if (address instanceof Inet4Address && !address.isLoopbackAddress()) {
                        return address.getHostAddress();
                    }
                }
            }
        } catch (SocketException e) {
            // The failure is only logged, and control falls through to the empty-string result.
            Log.e("Utils", "no network interfaces", e);
        }
        return "";
    }

    public static String getAppName() {
        // Resolves the label through the package manager, so a label given as a string resource
        // yields its text for the current configuration.
        return sGameActivity.getApplicationInfo().loadLabel(sGameActivity.getPackageManager()).toString();
    }

    // The "channel" meta-data of the application in the manifest.
    public static String getChannelName() {
        try {
            // Without GET_META_DATA the returned ApplicationInfo carries no metaData bundle.
            ApplicationInfo info = sGameActivity.getPackageManager()
                    .getApplicationInfo(sGameActivity.getPackageName(), PackageManager.GET_META_DATA);
            return info.metaData.getString("channel");
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
            // Looking up our own package by name is the only thing that can throw here; it maps to
            // an empty channel.
            return "";
        }
    }

    public static String getFlavorName() {
        return BuildConfig.FLAVOR;
    }

    public static String getVersionName() {
        return BuildConfig.VERSION_NAME;
    }

    public static int getVersionCode() {
        return BuildConfig.VERSION_CODE;
    }

    public static String getApplicationId() {
        return BuildConfig.APPLICATION_ID;
    }

    public static String getCountryCode() {
        // The country can be empty for a locale that has a language but no region, for example
        // plain "en".
        return Locale.getDefault().getCountry();
    }

    public static String getLanguageCode() {
        return Locale.getDefault().getLanguage();
    }

    // Lua callbacks run on the engine's GL thread.
    public static void callLuaFunctionWithString(final int luaFunctionId, final String value) {
        // luaFunctionId and value are final so that the Runnable can capture them; Lua gets
        // exactly these values whenever the Runnable runs.
        sGameActivity.runOnGLThread(new Runnable() {
            @Override
            public void run() {
                Cocos2dxLuaJavaBridge.callLuaFunctionWithString(luaFunctionId, value);
            }
        });
    }
}
