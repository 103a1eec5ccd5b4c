/*
 * Fetches a JSON config with Volley for either the splash or the exit screen. It caches the raw
 * reply, updates the ad IDs in AdConfig and in preferences, and reports a parsed list of AppItem
 * to the context, which must implement SplashCallback. The request is asynchronous: loadSplash
 * returns after reloading cached ad IDs from preferences, and the reply later overwrites them.
 * Every failure path reports null items with the same isExit flag: a setup error, a network error,
 * a false status or a parse exception.
 */
package tools.kart.applock.apppackage.startup;

import android.content.Context;
import android.util.Log;

import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonObjectRequest;
import com.android.volley.toolbox.Volley;
import com.u.securekeys.SecureEnvironment;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

import tools.kart.applock.apppackage.model.AppItem;

public class SplashLoader {
    /**
     * Set again on each loadSplash call, so the listeners write through the context of the latest
     * call.
     */
    private Prefs prefs;
    /**
     * Builds one AppItem per element from three string keys. An empty array gives an empty list.
     * Any missing key or non-object element makes the whole result null rather than partial. For
     * example, with two entries where the second lacks icon_link, the result is null, not a
     * one-item list.
     */
    public ArrayList<AppItem> parseItems(JSONArray items){
        ArrayList<AppItem> list = new ArrayList<>();
        try {
            for (int i = 0; i < items.length(); i++) {
                AppItem item = new AppItem();
                item.setName(items.getJSONObject(i).getString("application_name"));
                item.setLink(items.getJSONObject(i).getString("application_link"));
                item.setIconLink(items.getJSONObject(i).getString("icon_link"));
                list.add(item);
            }
            return list;
        }catch (Exception e){
            return null;
        }
    }

    /**
     * Reassigned from the context before each report. If the context does not implement
     * SplashCallback, the cast throws ClassCastException.
     */
    private SplashCallback listener;

    /**
     * isExit chooses the cache key for the raw reply and is passed back to the callback unchanged.
     */
    public void loadSplash(final Context context, String deviceId, final boolean isExit){

        prefs = Prefs.getInstance(context);
        try {
            // Each call has its own queue, stopped once its one answer or error has come.
            final RequestQueue requestQueue = Volley.newRequestQueue(context);
            // The URL is the value looked up under "api_splash", followed by the device id and a
            // fixed path segment.
            String serviceUrl = SecureEnvironment.a("api_splash") + deviceId + "/267";

            // A GET request, given an empty JSONObject as its body.
            JsonObjectRequest jsonReq = new JsonObjectRequest(Request.Method.GET, serviceUrl, new JSONObject(),
                new Response.Listener<JSONObject>() {
                    @Override
                    public void onResponse(JSONObject response) {
                        requestQueue.stop();
                        try {
                            // The raw reply is saved before its status is checked, so a false
                            // status or a later parse failure still leaves it cached.
                            if(isExit){
                                prefs.putString("exit_json", response.toString());
                            }else{
                                prefs.putString("splash_json", response.toString());
                            }

                            if(response != null) {
                                // A false status changes no ad settings and reports null.
                                if (response.getBoolean("status") == true) {
                                    // getString throws JSONException on a missing key and jumps to
                                    // the catch below. Fields assigned before that point keep
                                    // their new values.
                                    AppConfig.privacyLink = response.getString("privacy_link");
                                    AppConfig.acLink = response.getString("ac_link");
                                    // Copies ten IDs into AdConfig and then persists them. If
                                    // "gbanner" is missing, the five f-prefixed IDs are already
                                    // set in memory, but none of the ten are saved.
                                    if(response.getBoolean("adsstatus") == true){

                                        AdConfig.adsStatus = true;
                                        AdConfig.setBoolPref(context, AdConfig.adsStatusKey, true);

                                        AdConfig.fbanner = response.getString("fbanner");
                                        AdConfig.primaryNativeId = response.getString("fnative");
                                        AdConfig.firstAdId = response.getString("finterstitial1");
                                        AdConfig.interstitialAdId = response.getString("finterstitial2");
                                        AdConfig.finterstitial3 = response.getString("finterstitial3");

                                        AdConfig.bannerUnitId = response.getString("gbanner");
                                        AdConfig.secondaryNativeId = response.getString("gnative");
                                        AdConfig.secondAdId = response.getString("ginterstitial1");
                                        AdConfig.secondInterstitialAdId = response.getString("ginterstitial2");
                                        AdConfig.ginterstitial3 = response.getString("ginterstitial3");

                                        AdConfig.setStringPref(context, AdConfig.fbannerKey, AdConfig.fbanner);
                                        AdConfig.setStringPref(context, AdConfig.fnativeKey, AdConfig.primaryNativeId);
                                        AdConfig.setStringPref(context, AdConfig.finterstitial1Key, AdConfig.firstAdId);
                                        AdConfig.setStringPref(context, AdConfig.finterstitial2Key, AdConfig.interstitialAdId);
                                        AdConfig.setStringPref(context, AdConfig.finterstitial3Key, AdConfig.finterstitial3);

                                        AdConfig.setStringPref(context, AdConfig.gbannerKey, AdConfig.bannerUnitId);
                                        AdConfig.setStringPref(context, AdConfig.gnativeKey, AdConfig.secondaryNativeId);
                                        AdConfig.setStringPref(context, AdConfig.ginterstitial1Key, AdConfig.secondAdId);
                                        AdConfig.setStringPref(context, AdConfig.ginterstitial2Key, AdConfig.secondInterstitialAdId);
                                        AdConfig.setStringPref(context, AdConfig.ginterstitial3Key, AdConfig.ginterstitial3);

                                    }else{

                                        // Clears all ten IDs and saves the empty strings, so the
                                        // restore at the end of later calls also yields empty IDs.
                                        AdConfig.adsStatus = false;
                                        AdConfig.setBoolPref(context, AdConfig.adsStatusKey, false);

                                        AdConfig.fbanner = "";
                                        AdConfig.primaryNativeId = "";
                                        AdConfig.firstAdId = "";
                                        AdConfig.interstitialAdId = "";
                                        AdConfig.finterstitial3 = "";

                                        AdConfig.bannerUnitId = "";
                                        AdConfig.secondaryNativeId = "";
                                        AdConfig.secondAdId = "";
                                        AdConfig.secondInterstitialAdId = "";
                                        AdConfig.ginterstitial3 = "";

                                        AdConfig.setStringPref(context, AdConfig.fbannerKey, AdConfig.fbanner);
                                        AdConfig.setStringPref(context, AdConfig.fnativeKey, AdConfig.primaryNativeId);
                                        AdConfig.setStringPref(context, AdConfig.finterstitial1Key, AdConfig.firstAdId);
                                        AdConfig.setStringPref(context, AdConfig.finterstitial2Key, AdConfig.interstitialAdId);
                                        AdConfig.setStringPref(context, AdConfig.finterstitial3Key, AdConfig.finterstitial3);

                                        AdConfig.setStringPref(context, AdConfig.gbannerKey, AdConfig.bannerUnitId);
                                        AdConfig.setStringPref(context, AdConfig.gnativeKey, AdConfig.secondaryNativeId);
                                        AdConfig.setStringPref(context, AdConfig.ginterstitial1Key, AdConfig.secondAdId);
                                        AdConfig.setStringPref(context, AdConfig.ginterstitial2Key, AdConfig.secondInterstitialAdId);
                                        AdConfig.setStringPref(context, AdConfig.ginterstitial3Key, AdConfig.ginterstitial3);
                                    }

                                    // getJSONArray throws JSONException when "data" is absent or
                                    // not an array; the catch then reports null.
                                    JSONArray jsonArray = response.getJSONArray("data");
                                    if (jsonArray != null) {
                                        listener = (SplashCallback) context;
                                        // parseItems can return null, so the callback may get null
                                        // even when the status is true.
                                        listener.onResult(parseItems(jsonArray), isExit);
                                    }
                                } else {
                                    listener = (SplashCallback) context;
                                    listener.onResult(null, isExit);
                                }
                            }else{
                                listener = (SplashCallback) context;
                                listener.onResult(null, isExit);
                            }
                        }
                        catch (Exception e) {
                            e.printStackTrace();
                            listener = (SplashCallback) context;
                            listener.onResult(null, isExit);
                        }
                    }
                },
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        // Logs the message, which may be null, and reports null items for this
                        // isExit.
                        requestQueue.stop();
                        Log.e("Error",  "Error: " + error.getMessage());
                        listener = (SplashCallback) context;
                        listener.onResult(null, isExit);
                    }
                });

            requestQueue.add(jsonReq);

        }catch(Exception e){
            e.printStackTrace();
            listener = (SplashCallback) context;
            listener.onResult(null, isExit);
        }

        // Restore the last saved ad ids while the request is still pending
        AdConfig.fbanner = AdConfig.getStringPref(context, AdConfig.fbannerKey);
        // These values reflect the last saved reply until the listener runs. A later reply with
        // adsstatus false then sets them all to empty strings.
        AdConfig.primaryNativeId = AdConfig.getStringPref(context, AdConfig.fnativeKey);
        AdConfig.firstAdId = AdConfig.getStringPref(context, AdConfig.finterstitial1Key);
        AdConfig.interstitialAdId = AdConfig.getStringPref(context, AdConfig.finterstitial2Key);
        AdConfig.finterstitial3 = AdConfig.getStringPref(context, AdConfig.finterstitial3Key);
        AdConfig.bannerUnitId = AdConfig.getStringPref(context, AdConfig.gbannerKey);
        AdConfig.secondaryNativeId = AdConfig.getStringPref(context, AdConfig.gnativeKey);
        AdConfig.secondAdId = AdConfig.getStringPref(context, AdConfig.ginterstitial1Key);
        AdConfig.secondInterstitialAdId = AdConfig.getStringPref(context, AdConfig.ginterstitial2Key);
        AdConfig.ginterstitial3 = AdConfig.getStringPref(context, AdConfig.ginterstitial3Key);

    }

    /**
     * The context given to loadSplash must implement this. null items mean a failure of any kind,
     * while an empty list means a valid but empty data array.
     */
    public interface SplashCallback {
        void onResult(ArrayList<AppItem> items, boolean isExit);
    }
}
