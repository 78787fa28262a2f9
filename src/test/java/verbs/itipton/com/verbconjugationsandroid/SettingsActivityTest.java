/*
 * Opens SettingsActivity under Robolectric and checks that each choice is saved to the app's
 * preferences when Back is pressed, that the screen shows the saved choices again when reopened,
 * and how the history table is cleared. Choices are made through real clicks and spinner
 * selections, so the activity's own listeners record them. History rows are added and counted
 * through the content provider.
 */
package verbs.itipton.com.verbconjugationsandroid;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ContentValues;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.view.View;
import android.widget.RadioButton;
import android.widget.Spinner;

import androidx.appcompat.app.AppCompatDelegate;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;

@RunWith(RobolectricTestRunner.class)
public class SettingsActivityTest {

    private static SettingsActivity open() {
        return Robolectric.buildActivity(SettingsActivity.class).setup().get();
    }

    /**
     * performClick runs the button's listeners exactly as a tap would.
     */
    private static void check(Activity activity, int id) {
        ((RadioButton) activity.findViewById(id)).performClick();
    }

    /**
     * Adds one history row for verb 1.
     */
    private static void addHistory() {
        ContentValues values = new ContentValues();
        values.put("verbid", 1);
        values.put("timestamp", 1L);
        RuntimeEnvironment.getApplication().getContentResolver().insert(VerbContentProvider.HISTORY_URI, values);
    }

    private static int historyRows() {
        // The cursor is closed after counting so that no open cursor carries over between calls.
        Cursor cursor = RuntimeEnvironment.getApplication().getContentResolver().query(VerbContentProvider.HISTORY_URI, new String[]{"verb._id"}, null, null, null);
        int rows = cursor.getCount();
        cursor.close();
        return rows;
    }

    @Test
    public void everyOptionIsKeptAndShownAgain() {
        // Spinner positions map to stored values: translation 3 is saved as fr, audio language 0
        // as brazil and speed 1 as 75, as the assertions below show.
        SettingsActivity settings = open();
        ((Spinner) settings.findViewById(R.id.translation_spinner)).setSelection(3);
        ((Spinner) settings.findViewById(R.id.settings_audio_language_spinner)).setSelection(0);
        ((Spinner) settings.findViewById(R.id.settings_audio_speed_spinner)).setSelection(1);
        check(settings, R.id.settings_descriptions_original);
        check(settings, R.id.settings_sort_by_translated);
        check(settings, R.id.settings_inc_conj_yes);
        check(settings, R.id.settings_include_translation_no);
        check(settings, R.id.settings_history_no);
        check(settings, R.id.settings_analytics_no);

        // Back saves the choices and sets a result whose changed extra is true.
        settings.onBackPressed();

        assertTrue(shadowOf(settings).getResultIntent().getBooleanExtra("changed", false));
        SharedPreferences prefs = TestSupport.prefs();
        assertEquals("fr", prefs.getString("translation_language", ""));
        assertEquals("brazil", prefs.getString("audio_version", ""));
        assertEquals(75, prefs.getInt("audio_speed", 0));
        assertFalse(prefs.getBoolean("descriptions_translated", true));
        assertFalse(prefs.getBoolean("sort_by_lang", true));
        assertTrue(prefs.getBoolean("include_conjugations", false));
        assertFalse(prefs.getBoolean("include_translation", true));
        assertFalse(prefs.getBoolean("use_history", true));
        assertFalse(prefs.getBoolean("allow_analytics", true));

        // A second instance reads the stored preferences back into its widgets.
        SettingsActivity again = open();
        assertEquals(3, ((Spinner) again.findViewById(R.id.translation_spinner)).getSelectedItemPosition());
        assertEquals(1, ((Spinner) again.findViewById(R.id.settings_audio_speed_spinner)).getSelectedItemPosition());
        assertTrue(((RadioButton) again.findViewById(R.id.settings_sort_by_translated)).isChecked());
        assertTrue(((RadioButton) again.findViewById(R.id.settings_history_no)).isChecked());
        // With history off, the clear button is disabled.
        assertFalse(again.findViewById(R.id.settings_history_clear).isEnabled());
    }

    @Test
    public void leavingUntouchedSettingsKeepsTheHistory() {
        addHistory();

        // Leaving without changes does not clear history, and use_history stays at its default of
        // true.
        open().onBackPressed();

        assertEquals(1, historyRows());
        assertTrue(TestSupport.prefs().getBoolean("use_history", false));
    }

    @Test
    public void historyIsClearedWhenSwitchedBackOnOrByTheButton() {
        // History starts off so that turning it on counts as a change.
        TestSupport.prefs().edit().putBoolean("use_history", false).commit();
        addHistory();
        SettingsActivity settings = open();
        check(settings, R.id.settings_history_yes);
        settings.onBackPressed();
        // Switching history back on empties the table once Back is pressed.
        assertEquals(0, historyRows());

        addHistory();
        // The clear button empties the table straight away, without Back.
        open().findViewById(R.id.settings_history_clear).performClick();
        assertEquals(0, historyRows());
    }

    @Test
    public void nightModeAppliesAtOnce() {
        SettingsActivity settings = open();

        ((Spinner) settings.findViewById(R.id.night_mode_spinner)).setSelection(1);
        // Idling lets the spinner's selection listener run.
        ShadowLooper.idleMainLooper();

        assertEquals("YES", TestSupport.prefs().getString("night_mode_language", ""));
        // The mode is applied to this activity's own delegate at once, not only saved.
        assertEquals(AppCompatDelegate.MODE_NIGHT_YES, settings.getDelegate().getLocalNightMode());
    }

    @Test
    public void proBuildHidesThePersonalisedAdsChoice() {
        // In this build the personalised-ads group is GONE, not merely hidden.
        assertEquals(View.GONE, open().findViewById(R.id.settings_personalised_ads_group).getVisibility());
    }
}
