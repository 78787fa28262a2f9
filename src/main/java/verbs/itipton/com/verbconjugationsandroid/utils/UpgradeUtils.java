package verbs.itipton.com.verbconjugationsandroid.utils;

import android.content.Context;
import android.content.SharedPreferences;
import android.util.Log;

import java.io.IOException;
import java.util.Arrays;
import java.util.Locale;

import verbs.itipton.com.verbconjugationsandroid.BuildConfig;

/**
 * A set of utilities used to determine if the user has upgraded or not.
 */
public class UpgradeUtils {

    /**
     * Stores the current version code as the last installed version so that hasAppBeenUpgraded
     * returns false until the stored number and the version code differ again.
     */
    public static void appInitialised(Context context) {
        SharedPreferences settings = context.getSharedPreferences(AppUtils.getPreferencesKey(context), Context.MODE_PRIVATE);

        //just in case, simply set it again...
        SharedPreferences.Editor edit = settings.edit();
        edit.putInt("LAST_INSTALL_VERSION", BuildConfig.VERSION_CODE);
        edit.apply();
    }

    public static boolean hasAppBeenUpgraded(Context context) {
        SharedPreferences settings = context.getSharedPreferences(AppUtils.getPreferencesKey(context), Context.MODE_PRIVATE);

        //this will never be true unless the user has just upgraded the app.
        return settings.getInt("LAST_INSTALL_VERSION", -1) != BuildConfig.VERSION_CODE;
    }

    public static String getAppUpgradeFileForCurrentVersion(Context context) {
        //supported languages are: de nl pt it fr es tr

        String language = "en"; //by default, it's english
        // Each matching check overwrites the one before, so for a single device language at most
        // one applies; anything unmatched stays "en".
        if (java.util.Locale.getDefault().getLanguage().toLowerCase(Locale.getDefault()).startsWith("es")) language = "es";
        if (java.util.Locale.getDefault().getLanguage().toLowerCase(Locale.getDefault()).startsWith("it")) language = "it";
        if (java.util.Locale.getDefault().getLanguage().toLowerCase(Locale.getDefault()).startsWith("pt")) language = "pt";
        if (java.util.Locale.getDefault().getLanguage().toLowerCase(Locale.getDefault()).startsWith("fr")) language = "fr";
        if (java.util.Locale.getDefault().getLanguage().toLowerCase(Locale.getDefault()).startsWith("nl")) language = "nl";
        if (java.util.Locale.getDefault().getLanguage().toLowerCase(Locale.getDefault()).startsWith("tr")) language = "tr";
        if (java.util.Locale.getDefault().getLanguage().toLowerCase(Locale.getDefault()).startsWith("de")) language = "de";

        //sample: index_86_es.html
        String targetPage = String.format("index_%d_%s.html", BuildConfig.VERSION_CODE, language);

        //check if such file exists in the 'assets' location.
        try {
            // Only the root of the assets folder is listed, so the page must sit there and not in
            // a subfolder.
            String[] resourceList = context.getResources().getAssets().list("");
            if (Arrays.asList(resourceList).contains(targetPage)) {
                return targetPage;
            }
        } catch (IOException e) {
            Log.e("VERBS", "Unable to read assets file", e);
        }

        // Null also comes back when the asset list cannot be read, so callers must handle null.
        return null; //target page will just not be loaded
    }
}
