/*
 * Holds app-wide static settings that the startup classes share, plus a connectivity check and a
 * boolean preference read and write. Both preference helpers use the store named by the app_name
 * string resource, the same store Prefs uses.
 */
package tools.kart.applock.apppackage.startup;

import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import java.util.ArrayList;

import tools.kart.applock.R;
import tools.kart.applock.apppackage.model.AppItem;

public class AppConfig {

    public static String deviceIdKey = "DEVICE_ID";
    public static String appName = "App Lock";
    public static String storeUrlPrefix = "https://play.google.com/store/apps/details?id=";
    /**
     * Both links stay null until SplashLoader copies them from a response whose status is true.
     */
    public static String privacyLink;
    public static String acLink;
    public static Bitmap appIcon;
    /**
     * Shared, mutable lists that start empty; every caller sees and changes the same instance.
     */
    public static ArrayList<AppItem> splashItems = new ArrayList<AppItem>();
    public static ArrayList<AppItem> exitItems = new ArrayList<AppItem>();

    /**
     * Returns true only when there is an active network that is connected or connecting, and the
     * mobile or wifi network is too. Another network type alone, such as ethernet, gives false.
     * The context must be non-null.
     */
    public static boolean isNetworkAvailable(Context context) {
        ConnectivityManager connectivityManager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo activeNetworkInfo = connectivityManager.getActiveNetworkInfo();
        boolean isAvailable = false;
        if (activeNetworkInfo != null && activeNetworkInfo.isConnectedOrConnecting()) {
            // Network is present and connected; only mobile or wifi counts
            NetworkInfo networkInfo = connectivityManager.getNetworkInfo(ConnectivityManager.TYPE_WIFI);

            NetworkInfo mobileInfo = connectivityManager.getNetworkInfo(ConnectivityManager.TYPE_MOBILE);

            if (mobileInfo != null && mobileInfo.isConnectedOrConnecting()) {
                isAvailable = true;
            } else if (networkInfo != null && networkInfo.isConnectedOrConnecting()) {
                isAvailable = true;
            }
        }
        return isAvailable;
    }

    /**
     * A null context gives false instead of throwing, and so does a key that was never stored, so
     * false cannot tell "unset" from "set to false".
     */
    public static boolean getBoolPref(Context context, String key) {
        boolean value = false;

        if (context != null) {
            SharedPreferences shared = context.getSharedPreferences(context.getString(R.string.app_name), 0);
            value = shared.getBoolean(key, false);
        }

        return value;
    }

    /**
     * Unlike getBoolPref, there is no null guard here; a null context throws.
     */
    public static void setBoolPref(Context context, String key, boolean value) {
        SharedPreferences shared = context.getSharedPreferences(context.getString(R.string.app_name), 0);
        SharedPreferences.Editor sharedEditor = shared.edit();
        sharedEditor.putBoolean(key, value);
        // commit writes synchronously and blocks the calling thread until the value is stored.
        sharedEditor.commit();
    }
}
