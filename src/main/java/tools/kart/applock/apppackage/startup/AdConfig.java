package tools.kart.applock.apppackage.startup;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.widget.LinearLayout;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.InterstitialAd;

import tools.kart.applock.R;

/**
 * Ad settings from the splash service. SplashLoader stores each of the service's ids (named in the
 * comment beside it) under the name the screens read.
 */
public class AdConfig extends AppConfig
{
    public static boolean adsStatus;
    public static String adsStatusKey = "ADS_STATUS";

    public static String fbanner = "";
    public static String primaryNativeId = "";   // fnative
    public static String firstAdId = "";         // finterstitial1
    public static String interstitialAdId = "";  // finterstitial2
    public static String finterstitial3 = "";
    public static String bannerUnitId = "";      // gbanner
    public static String secondaryNativeId = ""; // gnative
    public static String secondAdId = "";        // ginterstitial1
    public static String secondInterstitialAdId = ""; // ginterstitial2
    public static String ginterstitial3 = "";

    public static String fbannerKey = "fbanner";
    public static String fnativeKey = "fnative";
    public static String finterstitial1Key = "finterstitial1";
    public static String finterstitial2Key = "finterstitial2";
    public static String finterstitial3Key = "finterstitial3";
    public static String gbannerKey = "gbanner";
    public static String gnativeKey = "gnative";
    public static String ginterstitial1Key = "ginterstitial1";
    public static String ginterstitial2Key = "ginterstitial2";
    public static String ginterstitial3Key = "ginterstitial3";

    private static InterstitialAd firstAd, secondAd, interstitialAd, secondInterstitialAd;

    /**
     * "" for an unset key; the same preferences file as the bool helpers.
     */
    public static String getStringPref(Context context, String key)
    {
        return context.getSharedPreferences(context.getString(R.string.app_name), 0).getString(key, "");
    }

    public static void setStringPref(Context context, String key, String value)
    {
        SharedPreferences shared = context.getSharedPreferences(context.getString(R.string.app_name), 0);
        shared.edit().putString(key, value).commit();
    }

    private static InterstitialAd load(Activity activity, String adUnitId)
    {
        InterstitialAd ad = new InterstitialAd(activity);
        ad.setAdUnitId(adUnitId);
        ad.loadAd(new AdRequest.Builder().build());
        return ad;
    }

    /**
     * Shows the ad only once it has loaded; returns whether it did.
     */
    private static boolean show(InterstitialAd ad)
    {
        if (ad != null && ad.isLoaded())
        {
            ad.show();
            return true;
        }
        return false;
    }

    public static void loadFirstAd(Activity activity)
    {
        firstAd = load(activity, firstAdId);
    }

    public static void loadSecondAd(Activity activity)
    {
        secondAd = load(activity, secondAdId);
    }

    public static void loadInterstitialAd(Activity activity)
    {
        interstitialAd = load(activity, interstitialAdId);
    }

    public static void loadSecondInterstitialAd(Activity activity)
    {
        secondInterstitialAd = load(activity, secondInterstitialAdId);
    }

    public static boolean showFirstAd()
    {
        return show(firstAd);
    }

    public static boolean showSecondAd()
    {
        return show(secondAd);
    }

    public static void showInterstitialAd()
    {
        show(interstitialAd);
    }

    public static void showSecondInterstitialAd()
    {
        show(secondInterstitialAd);
    }

    public static void showPrimaryNative(Activity activity, LinearLayout container)
    {
        showNative(activity, container, primaryNativeId);
    }

    public static void showSecondaryNative(Activity activity, LinearLayout container)
    {
        showNative(activity, container, secondaryNativeId);
    }

    private static void showNative(Activity activity, LinearLayout container, String adUnitId)
    {
        AdView adView = new AdView(activity);
        adView.setAdSize(AdSize.MEDIUM_RECTANGLE);
        adView.setAdUnitId(adUnitId);
        adView.loadAd(new AdRequest.Builder().build());
        container.removeAllViews();
        container.addView(adView);
    }

    public static void destroyAds()
    {
        firstAd = null;
        secondAd = null;
        interstitialAd = null;
        secondInterstitialAd = null;
    }
}
