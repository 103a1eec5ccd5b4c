/*
 * A singleton that reads and writes string preferences in the store named by app_name. Each
 * getInstance call replaces the shared static context and name, so all later reads and writes use
 * the context passed most recently.
 */
package tools.kart.applock.apppackage.startup;

import android.content.Context;
import android.content.SharedPreferences;

import tools.kart.applock.R;

public class Prefs {
    private static Context appContext;
    private static Prefs instance;
    public static String appName;
    public static Prefs getInstance(Context context){
        appContext = context;
        appName = context.getString(R.string.app_name);

        if(instance == null){
            instance = new Prefs();
        }

        return instance;
    }

    /**
     * Returns an empty string when no context has been set or the key is missing, so a stored
     * empty value looks the same as an absent one.
     */
    public String getString(String key){
        String value = "";

        if(appContext != null) {
            SharedPreferences shared = appContext.getSharedPreferences(appName, 0);
            value = shared.getString(key, "");
        }

        return value;
    }

    /**
     * Needs getInstance to have run first; otherwise appContext is null and this throws.
     */
    public void putString(String key, String value){
        SharedPreferences shared = appContext.getSharedPreferences(appName, 0);
        SharedPreferences.Editor sharedEditor = shared.edit();
        sharedEditor.putString(key, value);
        sharedEditor.commit();
    }
}
