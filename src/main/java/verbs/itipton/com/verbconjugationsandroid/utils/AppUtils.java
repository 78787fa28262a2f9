package verbs.itipton.com.verbconjugationsandroid.utils;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.os.Build;
import android.util.DisplayMetrics;
import android.view.Display;

import com.google.android.gms.ads.AdSize;
import com.google.android.ump.ConsentInformation;
import com.google.android.ump.UserMessagingPlatform;

import java.util.List;
import java.util.Locale;

import verbs.itipton.com.verbconjugationsandroid.R;

/**
 * A set of utilities used all over the App.
 */
public class AppUtils {

    public static boolean ENABLE_ADS = true; // set this to 'false' to disable ads, 'true' to enable them.

    /**
     * Only Portuguese, Spanish and English apps get a country default; every other app, including
     * one whose package matches none, gets an empty string.
     */
    public static String getDefaultAudioCountryVersion(Context context) {
        if (hasAudioCountryVersion(context)) {
            // Order matters if a package name matches more than one language: Portuguese wins over
            // Spanish, and Spanish over English.
            if (isPortuguese(context))
                return "portugal"; //portuguese by default to portugal
            else if (isSpanish(context))
                return "castilian"; //spanish by default to castilian
            else if (isEnglish(context))
                return "british"; //english by default to british
        }

        return ""; //no country specific
    }

    public static boolean hasAudioCountryVersion(Context context) {
        return isSpanish(context) || isPortuguese(context) || isEnglish(context); //no others yet
    }

    public static boolean isLandscape(Context context) {
        return context.getResources().getBoolean(R.bool.has_two_panes_landscape);
    }

    /**
     * This is the same package-name check as isGerman, so it is true exactly when isGerman is.
     */
    public static boolean hasTurkishLocalization(Context context) {
        // we created the Turkish localisation for the German version.
        String packageName = context.getPackageName();
        return packageName.contains("german");
    }

    public static boolean isGerman(Context context) {
        return context.getPackageName().contains("german");
    }

    public static boolean isFrench(Context context) {
        return context.getPackageName().contains("french");
    }

    public static boolean isSpanish(Context context) {
        return context.getPackageName().contains("spanish");
    }

    public static boolean isItalian(Context context) {
        return context.getPackageName().contains("italian");
    }

    public static boolean isEnglish(Context context) {
        return context.getPackageName().contains("english");
    }

    public static boolean isPortuguese(Context context) {
        return context.getPackageName().contains("portuguese");
    }

    /**
     * A pro app counts as installed without a lookup; otherwise this checks whether the package
     * named by getProPackageName is installed.
     */
    public static boolean isProAppInstalled(Context context) {
        if (isPro(context)) return true;

        PackageManager packageManager = context.getPackageManager();
        String packageName = getProPackageName(context);

        boolean installed;
        try {
            packageManager.getPackageInfo(packageName, PackageManager.GET_ACTIVITIES);
            installed = true;
        } catch(PackageManager.NameNotFoundException e) {
            installed = false;
        }


        return installed;
    }

    public static AdSize getAdSize(Activity activity) {
        // Determine the screen width (less decorations) to use for the ad width.
        Display display = activity.getWindowManager().getDefaultDisplay();
        DisplayMetrics outMetrics = new DisplayMetrics();
        display.getMetrics(outMetrics);

        float widthPixels = outMetrics.widthPixels;
        float density = outMetrics.density;

        // The adaptive banner width is in dp, so pixels are divided by density: 1080 px at density
        // 2.625 gives 411 dp.
        int adWidth = (int) (widthPixels / density);

        // Get adaptive ad size and return for setting on the ad view.
        return AdSize.getCurrentOrientationAnchoredAdaptiveBannerAdSize(
                activity, adWidth);
    }

    /**
     * The first language found in the package name decides the preferences file name, so the
     * German check wins over any later match; an unmatched package keeps its own name.
     */
    public static String getPreferencesKey(Context context) {
        String packageName = context.getPackageName();

        if (packageName.contains("german")) {
            return "com.example.gv";
        }
        if (packageName.contains("french")) {
            return "com.example.fv";
        }
        if (packageName.contains("spanish")) {
            return "com.example.sv";
        }
        if (packageName.contains("portuguese")) {
            return "com.example.pv";
        }
        if (packageName.contains("english")) {
            return "com.example.ev";
        }
        if (packageName.contains("italian")) {
            return "com.example.iv";
        }

        return packageName; //unknown language, fall back to the package name
    }

    public static boolean isAmazon(Context context) {
        return isKindle() || isInstalledFromAmazon(context);
    }

    /**
     * The manufacturer must be exactly "Amazon" and the model either "Kindle Fire" or starting
     * with "KF".
     */
    public static boolean isKindle() {
        return Build.MANUFACTURER.equals("Amazon") &&
                (Build.MODEL.equals("Kindle Fire") || Build.MODEL.startsWith("KF"));
    }

    public static boolean isInstalledFromAmazon(Context context) {
        PackageManager packageManager = context.getPackageManager();
        if (packageManager == null) return false;

        String amazonMarket = "com.amazon.venezia";
        // The installer name can be null for apps not installed from a store, and equals() on the
        // constant then returns false.
        String installerPackageName = packageManager.getInstallerPackageName(context.getPackageName());

        return amazonMarket.equals(installerPackageName);
    }

    /**
     * Any package name containing "pro", in any case, is treated as paid, so a free package whose
     * name holds those letters would also count.
     */
    public static boolean isPro(Context context) {
        //we know, this is hacky, but since we have several paid apps, we don't want to hard-code a lot of values.
        return context.getPackageName().toLowerCase(Locale.getDefault()).contains("pro");
    }

    /**
     * Paid apps never show ads; others show them only once consent is neither REQUIRED nor
     * UNKNOWN.
     */
    public static boolean shouldShowAds(Context context) {
        if (AppUtils.isPro(context)) return false;

        ConsentInformation consentInformation = UserMessagingPlatform.getConsentInformation(context);
        return (consentInformation.getConsentStatus() != ConsentInformation.ConsentStatus.REQUIRED) && (consentInformation.getConsentStatus() != ConsentInformation.ConsentStatus.UNKNOWN);
    }

    public static String getAppStoreURL(Context context) {
        String proPackageName = getProPackageName(context);
        String appStoreURL;

        // Both Kindle devices and Amazon-installed apps get the Amazon store link; everything else
        // gets the Play Store link.
        if (isAmazon(context)) {
            appStoreURL = String.format("amzn://apps/android?p=%s", proPackageName);
        } else { //it's play store
            appStoreURL = String.format("market://details?id=%s", proPackageName);
        }

        return appStoreURL;
    }

    public static String getWebURL(Context context) {
        String proPackageName = getProPackageName(context);

        return String.format("http://play.google.com/store/apps/details?id=%s", proPackageName);
    }

    public static boolean isNotKindleButInstalledFromAmazon(Context context) {
        // it must not be a kindle & be installed from amazon
        return !isKindle() && isInstalledFromAmazon(context);
    }

    /**
     * The pro package is the current package plus ".pro", e.g. "a.b" becomes "a.b.pro".
     */
    public static String getProPackageName(Context context) {
        return String.format("%s.pro", context.getPackageName());
    }

    /**
     * Indicates whether the specified action can be used as an intent. This
     * method queries the package manager for installed packages that can
     * respond to an intent with the specified action. If no suitable package is
     * found, this method returns false.
     *
     * @param context The application's environment.
     * @param intent The Intent action to check for availability.
     *
     * @return True if an Intent with the specified action can be sent and
     *         responded to, false otherwise.
     */
    public static boolean isIntentAvailable(Context context, Intent intent) {
        final PackageManager packageManager = context.getPackageManager();
        List<ResolveInfo> list =
                packageManager.queryIntentActivities(intent, PackageManager.MATCH_DEFAULT_ONLY);
        // The intent is available only if at least one activity can handle it as a default.
        return list.size() > 0;
    }
}
