/*
 * Maps the night mode codes NO, YES, AUTO and FOLLOW_SYSTEM onto AppCompat night modes, either for
 * one activity's delegate or as the process-wide default. isNightModeEnabledForApp reads the same
 * codes from the shared preferences file named by AppUtils.getPreferencesKey, under the
 * night_mode_language key.
 */
package verbs.itipton.com.verbconjugationsandroid.utils;

import android.content.Context;
import android.content.SharedPreferences;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.app.AppCompatDelegate;

import verbs.itipton.com.verbconjugationsandroid.R;

/**
 * A helper class that sets night mode, as used all over the app.
 */
public class NightModeTools {

    /**
     * Changes only this activity's delegate. Any other code leaves the mode unchanged, and a null
     * code throws NullPointerException from the string switch.
     */
    public static void setNightModeForActivity(AppCompatActivity activity, String nightModeCode) {
        switch (nightModeCode) {
            case "NO":
                activity.getDelegate().setLocalNightMode(AppCompatDelegate.MODE_NIGHT_NO);
                break;
            case "YES":
                activity.getDelegate().setLocalNightMode(AppCompatDelegate.MODE_NIGHT_YES);
                break;
            case "AUTO":
                activity.getDelegate().setLocalNightMode(AppCompatDelegate.MODE_NIGHT_AUTO_TIME);
                break;
            case "FOLLOW_SYSTEM":
                activity.getDelegate().setLocalNightMode(AppCompatDelegate.MODE_NIGHT_FOLLOW_SYSTEM);
                break;
        }
    }

    /**
     * Sets the default for the whole app. An unrecognised code changes nothing, but the activity
     * is still recreated when shouldRecreate is true.
     */
    public static void setNightModeForApp(AppCompatActivity activity, String nightModeCode, boolean shouldRecreate) {
        switch (nightModeCode) {
            case "NO":
                AppCompatDelegate.setDefaultNightMode(AppCompatDelegate.MODE_NIGHT_NO);
                break;
            case "YES":
                AppCompatDelegate.setDefaultNightMode(AppCompatDelegate.MODE_NIGHT_YES);
                break;
            case "AUTO":
                AppCompatDelegate.setDefaultNightMode(AppCompatDelegate.MODE_NIGHT_AUTO_TIME);
                break;
            case "FOLLOW_SYSTEM":
                AppCompatDelegate.setDefaultNightMode(AppCompatDelegate.MODE_NIGHT_FOLLOW_SYSTEM);
                break;
        }

        if (shouldRecreate) activity.recreate();
    }

    /**
     * A true is_night_mode resource wins over the stored preference. Otherwise a missing
     * preference reads as empty and falls through to false.
     */
    public static boolean isNightModeEnabledForApp(Context context) {
        if (context.getResources().getBoolean(R.bool.is_night_mode)) return true;

        SharedPreferences prefs = context.getSharedPreferences(AppUtils.getPreferencesKey(context), Context.MODE_PRIVATE);
        String nightModeCode = prefs.getString("night_mode_language", "");
        switch (nightModeCode) {
            // AUTO and FOLLOW_SYSTEM count as enabled here, even though the theme they produce
            // depends on the time or the system setting.
            case "YES":
            case "AUTO":
            case "FOLLOW_SYSTEM":
                return true;

            case "NO":
            default:
                return false;
        }
    }
}
