/*
 * Shows the settings screen, fills its radio buttons and spinners from a shared-preferences file
 * named by AppUtils.getPreferencesKey, and writes the values back when the user leaves. onCreate
 * builds the spinner option lists and adapters first. It then calls the set... methods to
 * preselect stored values, and only then attaches listeners; the set... methods depend on those
 * lists and views already existing. Each save... method writes one key and returns whether it
 * differs from the stored value. saveSettings runs them, and the Back, Up and personalised-ads
 * exits return its result as a "changed" extra before finishing. Night mode is the exception: it
 * is saved and applied as soon as its spinner selection changes.
 */
package verbs.itipton.com.verbconjugationsandroid;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.RadioButton;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.coordinatorlayout.widget.CoordinatorLayout;

import com.google.android.material.snackbar.Snackbar;
import com.google.android.ump.ConsentInformation;
import com.google.android.ump.UserMessagingPlatform;
import com.google.firebase.remoteconfig.FirebaseRemoteConfig;

import java.util.ArrayList;

import verbs.itipton.com.verbconjugationsandroid.utils.AppUtils;
import verbs.itipton.com.verbconjugationsandroid.utils.NightModeTools;

/**
 * Settings (options)
 * - turn off/on history
 * - language for translations
 * - descriptions of tenses/moods/infinitive forms
 * - include conjugations of verb.
 * - sort words by Portuguese or translation
 */
public class SettingsActivity extends AppCompatActivity implements View.OnClickListener, Spinner.OnItemSelectedListener
{
    /**
     * Public request code for starting this screen for a result; nothing in this class reads it.
     */
    public static final int SETTINGS_REQUEST_CODE = 100;

    /**
     * Anchor view for the Snackbar shown after clearing history.
     */
    private CoordinatorLayout coordinatorLayout;

    private RadioButton useHistoryYes;
    private RadioButton useHistoryNo;
    /**
     * Enabled only while history is on; setUseHistoryOption sets its first state and onClick
     * toggles it with the Yes/No radios.
     */
    private Button clearHistory;

    private Button personalisedAds;
    private Spinner nightModeSpinner;
    private Spinner translationSpinner;
    /**
     * Assigned only when AppUtils.hasAudioCountryVersion is true, so every audio-country method
     * repeats that check before touching it.
     */
    private Spinner audioCountrySpinner;
    private Spinner audioSpeedSpinner;

    /**
     * Each list backs one spinner adapter, so a spinner position indexes straight into its list;
     * this is how the set... methods turn a stored code into a selection.
     */
    private ArrayList<SpinnerOption> translationOptions = new ArrayList<>();
    private ArrayList<SpinnerOption> nightModeOptions = new ArrayList<>();
    private ArrayList<SpinnerOption> audioCountryOptions = new ArrayList<>();
    private ArrayList<SpinnerOption> audioSpeedOptions = new ArrayList<>();


    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_settings);

        coordinatorLayout = findViewById(R.id.coordinator_layout);

        Toolbar toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);

        // Show the Up button in the action bar.
        ActionBar actionBar = getSupportActionBar();
        // The Up arrow this enables arrives in onOptionsItemSelected as android.R.id.home.
        if (actionBar != null)
        {
            actionBar.setDisplayHomeAsUpEnabled(true);
        }

        useHistoryYes = findViewById(R.id.settings_history_yes);
        useHistoryNo = findViewById(R.id.settings_history_no);
        clearHistory = findViewById(R.id.settings_history_clear);
        personalisedAds = findViewById(R.id.settings_personalised_ads_change);
        translationSpinner = findViewById(R.id.translation_spinner);


        /*
            Language options
         */
        translationOptions.add(new SpinnerOption("", getString(R.string.settings_translations_automatic)));
        // The automatic entry above has the empty code, which is also the default
        // setSelectedLanguageOption reads, so a missing preference preselects it.
        translationOptions.add(new SpinnerOption("en", getString(R.string.settings_translations_english)));
        translationOptions.add(new SpinnerOption("nl", getString(R.string.settings_translations_dutch)));
        translationOptions.add(new SpinnerOption("fr", getString(R.string.settings_translations_french)));
        translationOptions.add(new SpinnerOption("de", getString(R.string.settings_translations_german)));
        translationOptions.add(new SpinnerOption("it", getString(R.string.settings_translations_italian)));
        translationOptions.add(new SpinnerOption("pt", getString(R.string.settings_translations_portuguese)));
        translationOptions.add(new SpinnerOption("es", getString(R.string.settings_translations_spanish)));

        // Turkish is offered only when AppUtils.hasTurkishLocalization is true; without it a
        // stored "tr" matches no entry and the spinner keeps its first one.
        if (AppUtils.hasTurkishLocalization(this)) {
            translationOptions.add(new SpinnerOption("tr", getString(R.string.settings_translations_turkish)));
        }

        // ArrayAdapter shows each item through toString, which SpinnerOption overrides to return
        // the description, so the code stays hidden from the user.
        ArrayAdapter<SpinnerOption> spinnerAdapter = new ArrayAdapter<>(this,
                android.R.layout.simple_spinner_dropdown_item, translationOptions);

        translationSpinner.setAdapter(spinnerAdapter);

        // hide/show personalised ads option and set change button.
        ConsentInformation consentInformation = UserMessagingPlatform.getConsentInformation(this);
        // The group is hidden when any one of these holds: the user is pro, the remote-config flag
        // is_eu_ad_popup is false, or the consent status is NOT_REQUIRED. Only otherwise is the
        // change button reachable.
        boolean euPopup = FirebaseRemoteConfig.getInstance().getBoolean("is_eu_ad_popup");
        if (AppUtils.isPro(this) || !euPopup || consentInformation.getConsentStatus() == ConsentInformation.ConsentStatus.NOT_REQUIRED) {
            findViewById(R.id.settings_personalised_ads_group).setVisibility(View.GONE);
        }
        else {
            findViewById(R.id.settings_personalised_ads_group).setVisibility(View.VISIBLE);

        }

        /*
            Audio country version options
         */
        if(AppUtils.hasAudioCountryVersion(this)) {
            // The header and spinner are made visible only on this path, so without an audio
            // country version they keep whatever visibility the layout gives them.
            audioCountrySpinner = findViewById(R.id.settings_audio_language_spinner);
            findViewById(R.id.settings_audio_language_header).setVisibility(View.VISIBLE);
            audioCountrySpinner.setVisibility(View.VISIBLE);

            // Each language gets two voices; the codes here are what saveAudioCountryOption stores
            // under audio_version.
            if (AppUtils.isPortuguese(this)) {
                audioCountryOptions.add(new SpinnerOption("brazil", getString(R.string.settings_audio_version_country_brazil)));
                audioCountryOptions.add(new SpinnerOption("portugal", getString(R.string.settings_audio_version_country_portugal)));
            }
            else if (AppUtils.isEnglish(this)) {
                audioCountryOptions.add(new SpinnerOption("british", getString(R.string.settings_audio_version_country_uk)));
                audioCountryOptions.add(new SpinnerOption("us", getString(R.string.settings_audio_version_country_usa)));
            }
            else if (AppUtils.isSpanish(this)) {
                audioCountryOptions.add(new SpinnerOption("castilian", getString(R.string.settings_audio_version_country_spain)));
                audioCountryOptions.add(new SpinnerOption("us", getString(R.string.settings_audio_version_country_usa)));
            }

            ArrayAdapter<SpinnerOption> audioCountryAdapter = new ArrayAdapter<>(this,
                    android.R.layout.simple_spinner_dropdown_item, audioCountryOptions);

            audioCountrySpinner.setAdapter(audioCountryAdapter);
        }

        /*
            Audio speed options
         */
        audioSpeedOptions.add(new SpinnerOption("100", "100%"));
        // Codes are percentages as text; saveAudioSpeedOption parses them with Integer.parseInt,
        // so every code in this list must be a plain integer.
        audioSpeedOptions.add(new SpinnerOption("75", "75%"));
        audioSpeedOptions.add(new SpinnerOption("50", "50%"));
        audioSpeedOptions.add(new SpinnerOption("25", "25%"));

        audioSpeedSpinner = findViewById(R.id.settings_audio_speed_spinner);
        ArrayAdapter<SpinnerOption> audioSpeedAdapter = new ArrayAdapter<>(this, android.R.layout.simple_spinner_dropdown_item, audioSpeedOptions);
        audioSpeedSpinner.setAdapter(audioSpeedAdapter);

        /*
            Night mode options
         */
        nightModeOptions.add(new SpinnerOption("NO", getString(R.string.settings_night_mode_option_no)));
        // The codes NO, YES and FOLLOW_SYSTEM are stored under night_mode_language and passed
        // unchanged to NightModeTools.setNightModeForActivity.
        nightModeOptions.add(new SpinnerOption("YES", getString(R.string.settings_night_mode_option_yesalways)));
        nightModeOptions.add(new SpinnerOption("FOLLOW_SYSTEM", getString(R.string.settings_night_mode_option_yesdevice)));
        ArrayAdapter<SpinnerOption> nightModeAdapter = new ArrayAdapter<>(this,
                android.R.layout.simple_spinner_dropdown_item, nightModeOptions);

        nightModeSpinner = findViewById(R.id.night_mode_spinner);
        nightModeSpinner.setAdapter(nightModeAdapter);

        /* Setting default values */
        setSelectedLanguageOption();
        // These calls must run after every adapter is set, because each one looks its stored code
        // up in an option list and calls setSelection by index.
        setSelectedDescriptionsOption();
        setSelectedSortByOption();
        setIncludeConjugationsOption();
        setIncludeTranslationOption();
        setUseHistoryOption();
        setNightModeOption();
        setAudioCountryOption();
        setAudioSpeedOption();
        setAllowAnalyticsOption();

        TextView historyItemsText = findViewById(R.id.settings_history_info);
        // The info text is a format string filled with Constants.HISTORY_ITEMS.
        historyItemsText.setText(getString(R.string.settings_history_info, Constants.HISTORY_ITEMS));


        // All four buttons share onClick, which tells them apart by view id.
        useHistoryYes.setOnClickListener(this);
        useHistoryNo.setOnClickListener(this);
        clearHistory.setOnClickListener(this);
        personalisedAds.setOnClickListener(this);
        /*
            Change night mode immediately as soon as user changes an option on the spinner
         */
        nightModeSpinner.setOnItemSelectedListener(this);
    }


    @Override
    public void onClick(View view) {
        // Yes and No only enable or disable the clear button here; the choice is written later, by
        // saveUseHistoryOption, when the screen is left.
        if (view.getId() == useHistoryYes.getId()) {
            clearHistory.setEnabled(true);
        }
        else if (view.getId() == useHistoryNo.getId()) {
            clearHistory.setEnabled(false);
        }
        else if (view.getId() == clearHistory.getId()) {
            // Clearing happens at once and shows a Snackbar, independent of whether history is
            // later saved as on or off.
            clearHistory(true);
        }
        else if (view.getId() == personalisedAds.getId()) {
            changePersonalisedAds();
        }
    }


    /**
     * We want to correctly handle if the device's back button was hit
     *
     * @see android.app.Activity#onBackPressed()
     */
    @Override
    public void onBackPressed()
    {
        // Settings are saved before finishing, and the "changed" extra tells the caller whether
        // any value saveSettings wrote differs from what was stored; night mode is not part of
        // that result.
        Intent returnIntent = new Intent();

        boolean changed = saveSettings();


        if(changed)
            returnIntent.putExtra("changed", true);
        else
            returnIntent.putExtra("changed", false);
        // Return whether any setting changed via the result intent
        setResult(Activity.RESULT_OK, returnIntent);
        finish();
    }

    /**
     * Action Bar's back button
     * @see android.app.Activity#onOptionsItemSelected(MenuItem)
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item)
    {
        // Only the home item is handled, with the same save-and-return steps as onBackPressed; the
        // method returns true for every item, so each is treated as consumed.
        switch (item.getItemId())
        {
            case android.R.id.home:
                Intent returnIntent = new Intent();

                boolean changed = saveSettings();

                if(changed)
                    returnIntent.putExtra("changed", true);
                else
                    returnIntent.putExtra("changed", false);
                // Return whether any setting changed via the result intent
                setResult(Activity.RESULT_OK, returnIntent);
                finish();
                break;
        }
        return true;
    }


    /**
     * Finishes like Back, but also puts personalised_ads = true, so the caller can tell this exit
     * apart from a plain Back or Up.
     */
    private void changePersonalisedAds() {
        Intent returnIntent = new Intent();
        // The other settings on the screen are kept too, as when leaving with Back.
        returnIntent.putExtra("changed", saveSettings());
        returnIntent.putExtra("personalised_ads", true);
        setResult(Activity.RESULT_OK, returnIntent);
        finish();
    }

    /**
     * Called with true from the clear button and with false from saveUseHistoryOption. The null
     * selection and arguments make the delete match every history row.
     */
    private void clearHistory(boolean showSnackbar) {
        // Clear history table
        getContentResolver().delete(VerbContentProvider.HISTORY_URI, null, null);
        // Notify observer about change. Will restart loader
        getContentResolver().notifyChange(VerbContentProvider.HISTORY_URI, null);

        if(showSnackbar) {
            Snackbar snack = Snackbar.make(coordinatorLayout, R.string.settings_history_items_cleared,
                    Snackbar.LENGTH_LONG);
            snack.show();
        }
    }

    /**
     * Selects the spinner entry whose code equals the stored translation_language. A missing key
     * reads as "" and picks the automatic entry; an unknown code leaves the spinner on its current
     * entry.
     */
    protected void setSelectedLanguageOption() {

        String languagePrefKey = AppUtils.getPreferencesKey(this);
        SharedPreferences prefs = this.getSharedPreferences(languagePrefKey, Context.MODE_PRIVATE);
        String languageToPreselect = prefs.getString("translation_language", "");

        for (int i = 0; i < translationOptions.size(); i++) {
            if (languageToPreselect.equals(translationOptions.get(i).code)) {
                translationSpinner.setSelection(i);
                break;
            }
        }
    }

    /**
     * Also sets the clear button's enabled state, so the button is usable only while history is
     * on.
     */
    protected void setUseHistoryOption() {
        // set default state to either yes or no
        String languagePrefKey = AppUtils.getPreferencesKey(this);
        SharedPreferences prefs = this.getSharedPreferences(languagePrefKey, Context.MODE_PRIVATE);
        // A missing key defaults to Yes here, as in saveUseHistoryOption.
        boolean useHistory = prefs.getBoolean("use_history", true);

        if (useHistory)  {
            RadioButton useHistoryYes = findViewById(R.id.settings_history_yes);
            useHistoryYes.setChecked(true);
            findViewById(R.id.settings_history_clear).setEnabled(true);
        }
        else {
            RadioButton useHistoryNo = findViewById(R.id.settings_history_no);
            useHistoryNo.setChecked(true);
            findViewById(R.id.settings_history_clear).setEnabled(false);
        }
    }

    /**
     * Writes use_history from the radio pair and returns true when it differs from the stored
     * value. Example: stored false and the user picks Yes, so false != true returns true; because
     * history was off, the table is cleared first, without a Snackbar.
     */
    protected boolean saveUseHistoryOption() {
        RadioButton useHistoryNo = findViewById(R.id.settings_history_no);
        RadioButton useHistoryYes = findViewById(R.id.settings_history_yes);

        String languagePrefKey = AppUtils.getPreferencesKey(this);
        SharedPreferences prefs = this.getSharedPreferences(languagePrefKey, Context.MODE_PRIVATE);
        SharedPreferences.Editor editPrefs = prefs.edit();

        // first check if it changed
        boolean useHistoryPrevValue = prefs.getBoolean("use_history", true);   // default = true = Yes, as every reader has it

        if (useHistoryNo.isChecked())  {
            editPrefs.putBoolean("use_history", false);
        }
        else if (useHistoryYes.isChecked()) {
            editPrefs.putBoolean("use_history", true);

            // history has just been turned on again. Therefore clear it.
            if (!useHistoryPrevValue) {
                clearHistory(false);
            }
        }
        editPrefs.apply();

        // Compares against the stored value read with the same default of true that
        // setUseHistoryOption shows, so an untouched Yes is no change and keeps the history.
        return useHistoryPrevValue != useHistoryYes.isChecked();
    }

    /**
     * Preselects include_translation; a missing key shows Yes.
     */
    protected void setIncludeTranslationOption() {
        // set default state to either yes or no
        String languagePrefKey = AppUtils.getPreferencesKey(this);
        SharedPreferences prefs = this.getSharedPreferences(languagePrefKey, Context.MODE_PRIVATE);
        boolean includeTranslation = prefs.getBoolean("include_translation", true);

        if (includeTranslation)  {
            RadioButton includeTranslationsYes = findViewById(R.id.settings_include_translation_yes);
            includeTranslationsYes.setChecked(true);
        }
        else {
            RadioButton includeTranslationsNo = findViewById(R.id.settings_include_translation_no);
            includeTranslationsNo.setChecked(true);
        }
    }

    /* saves audio speed in integer. ie 100 */
    protected boolean saveAudioSpeedOption() {
        // Compares the selected code as text against the stored int turned into a string. Example:
        // stored 100 and the user selects 75, so "75" differs from "100", 75 is written and true
        // is returned. A missing key reads as 100.
        String prefKey = AppUtils.getPreferencesKey(this);
        SharedPreferences prefs = this.getSharedPreferences(prefKey, Context.MODE_PRIVATE);
        SharedPreferences.Editor editPrefs = prefs.edit();

        // first check if it changed
        int prevValue = prefs.getInt("audio_speed", 100);   // default = 100

        SpinnerOption o = (SpinnerOption) audioSpeedSpinner.getSelectedItem();

        editPrefs.putInt("audio_speed", Integer.parseInt(o.code));
        editPrefs.apply();

        return !o.code.equals(String.valueOf(prevValue));
    }

    /**
     * Turns the stored int back into text to find the matching code. A stored value not in the
     * list, such as 60, leaves the spinner on its first entry, 100%.
     */
    protected void setAudioSpeedOption() {
        String prefKey = AppUtils.getPreferencesKey(this);
        SharedPreferences prefs = this.getSharedPreferences(prefKey, Context.MODE_PRIVATE);
        int prevValue = prefs.getInt("audio_speed", 100);   // default = 100

        for (int i = 0; i < audioSpeedOptions.size(); i++) {
            if (String.valueOf(prevValue).equals(audioSpeedOptions.get(i).code)) {
                audioSpeedSpinner.setSelection(i);
                break;
            }
        }
    }

    /**
     * Returns false without writing when there is no audio country version, which is also the case
     * in which audioCountrySpinner was never assigned.
     */
    protected boolean saveAudioCountryOption() {

        if (!AppUtils.hasAudioCountryVersion(this))
            return false;

        String prefKey = AppUtils.getPreferencesKey(this);
        SharedPreferences prefs = this.getSharedPreferences(prefKey, Context.MODE_PRIVATE);
        SharedPreferences.Editor editPrefs = prefs.edit();

        // first check if it changed
        String prevValue = prefs.getString("audio_version", "");

        // With no stored key the previous value is "", which matches no option code, so the first
        // save reports a change.
        SpinnerOption o = (SpinnerOption) audioCountrySpinner.getSelectedItem();

        editPrefs.putString("audio_version", o.code);
        editPrefs.apply();

        return !o.code.equals(prevValue);
    }

    protected void setAudioCountryOption() {
        if (!AppUtils.hasAudioCountryVersion(this))
            return;

        String prefKey = AppUtils.getPreferencesKey(this);
        SharedPreferences prefs = this.getSharedPreferences(prefKey, Context.MODE_PRIVATE);
        // When no key is stored, the preselection falls back to
        // AppUtils.getDefaultAudioCountryVersion rather than to an empty string.
        String prevValue = prefs.getString("audio_version", AppUtils.getDefaultAudioCountryVersion(this));

        for (int i = 0; i < audioCountryOptions.size(); i++) {
            if (prevValue.equals(audioCountryOptions.get(i).code)) {
                audioCountrySpinner.setSelection(i);
                break;
            }
        }
    }

    /**
     * Writes allow_analytics from the Yes radio alone: anything other than Yes checked stores
     * false. Returns true when that differs from the stored value, which a missing key reads as
     * true.
     */
    protected boolean saveAllowAnalytics() {
        RadioButton yes = findViewById(R.id.settings_analytics_yes);

        String languagePrefKey = AppUtils.getPreferencesKey(this);
        SharedPreferences prefs = this.getSharedPreferences(languagePrefKey, Context.MODE_PRIVATE);
        SharedPreferences.Editor editPrefs = prefs.edit();

        // first check if it changed
        boolean prevValue = prefs.getBoolean("allow_analytics", true);   // default is yes (true)

        if (yes.isChecked())
            editPrefs.putBoolean("allow_analytics", true);
        else
            editPrefs.putBoolean("allow_analytics", false);
        editPrefs.apply();

        return prevValue != yes.isChecked();
    }

    /**
     * Preselects allow_analytics; a missing key shows Yes.
     */
    protected void setAllowAnalyticsOption() {
        // set default state to either yes or no
        String prefKey = AppUtils.getPreferencesKey(this);
        SharedPreferences prefs = this.getSharedPreferences(prefKey, Context.MODE_PRIVATE);
        boolean allowAnalytics = prefs.getBoolean("allow_analytics", true);

        if (allowAnalytics)  {
            RadioButton allowAnalyticsYes = findViewById(R.id.settings_analytics_yes);
            allowAnalyticsYes.setChecked(true);
        }
        else {
            RadioButton allowAnalyticsNo = findViewById(R.id.settings_analytics_no);
            allowAnalyticsNo.setChecked(true);
        }
    }


    /**
     * Follows the pattern of saveUseHistoryOption without side effects: it writes
     * include_translation and reports whether the Yes state differs from the stored value.
     */
    protected boolean saveIncludeTranslationOption() {
        RadioButton includeTranslationNo = findViewById(R.id.settings_include_translation_no);
        RadioButton includeTranslationYes = findViewById(R.id.settings_include_translation_yes);

        String languagePrefKey = AppUtils.getPreferencesKey(this);
        SharedPreferences prefs = this.getSharedPreferences(languagePrefKey, Context.MODE_PRIVATE);
        SharedPreferences.Editor editPrefs = prefs.edit();

        // first check if it changed
        boolean prevValue = prefs.getBoolean("include_translation", true);   // default = true = Yes, as setIncludeTranslationOption shows and the search reads it

        if (includeTranslationNo.isChecked())  {
            editPrefs.putBoolean("include_translation", false);
        }
        else if (includeTranslationYes.isChecked()) {
            editPrefs.putBoolean("include_translation", true);
        }
        editPrefs.apply();

        // Read with the same default (true) that setIncludeTranslationOption shows, so an untouched
        // Yes is no change.
        return prevValue != includeTranslationYes.isChecked();
    }

    /**
     * Pairs a stored code with the text shown in a spinner; the set... and save... methods work on
     * code, and toString supplies the text.
     */
    private class SpinnerOption {
        private String code;
        private String desc;

        private SpinnerOption(String code, String desc) {
            this.code = code;
            this.desc = desc;
        }

        @Override
        public String toString() {
            return desc;
        }
    }

    /**
     * Writes the selected translation code and returns true when it differs from the stored one.
     * Example: stored "" (automatic) and the user picks French, so "fr" is written and true is
     * returned.
     */
    protected boolean saveLanguageOption() {

        SpinnerOption o = (SpinnerOption) translationSpinner.getSelectedItem();
        String displayedLanguage = o.code;


        String languagePrefKey = AppUtils.getPreferencesKey(this);
        SharedPreferences prefs = this.getSharedPreferences(languagePrefKey, Context.MODE_PRIVATE);

        // first check if it changed
        String prevLang = prefs.getString("translation_language", "");

        SharedPreferences.Editor editPrefs = prefs.edit();
        editPrefs.putString("translation_language", displayedLanguage);
        editPrefs.apply();

        return !prevLang.equals(displayedLanguage);
    }



    /**
     * Writes include_conjugations and reports a change against the stored value, which a missing
     * key reads as false, the same default setIncludeConjugationsOption shows.
     */
    protected boolean saveIncludeConjugationsOption() {
        RadioButton incConjugationsNo = findViewById(R.id.settings_inc_conj_no);
        RadioButton incConjugationsYes = findViewById(R.id.settings_inc_conj_yes);

        String languagePrefKey = AppUtils.getPreferencesKey(this);
        SharedPreferences prefs = this.getSharedPreferences(languagePrefKey, Context.MODE_PRIVATE);
        SharedPreferences.Editor editPrefs = prefs.edit();

        // first check if it changed
        boolean prevIncludeConjugations = prefs.getBoolean("include_conjugations", false);   // default = false = No. unlikely to be given user needs this setting for it to do anything

        if (incConjugationsNo.isChecked())  {
            editPrefs.putBoolean("include_conjugations", false);
        }
        else if (incConjugationsYes.isChecked()) {
            editPrefs.putBoolean("include_conjugations", true);
        }
        editPrefs.apply();

        return prevIncludeConjugations != incConjugationsYes.isChecked();
    }

    /**
     * Preselects include_conjugations; a missing key shows No.
     */
    protected void setIncludeConjugationsOption() {
        // set default state to either yes or no
        String languagePrefKey = AppUtils.getPreferencesKey(this);
        SharedPreferences prefs = this.getSharedPreferences(languagePrefKey, Context.MODE_PRIVATE);
        boolean includeConjugations = prefs.getBoolean("include_conjugations", false);

        if (includeConjugations)  {
            RadioButton incConjYes = findViewById(R.id.settings_inc_conj_yes);
            incConjYes.setChecked(true);
        }
        else {
            RadioButton incConjNo = findViewById(R.id.settings_inc_conj_no);
            incConjNo.setChecked(true);
        }
    }

    /**
     * Saves whether words should be sorted by Portuguese or by translation/language
     * @return - true if changed from the previously saved value
     */
    protected boolean saveSortByOption() {
        // In sort_by_lang, true means sort by the original language and false means sort by
        // translation; a missing key reads as original.
        RadioButton sortByTranslated = findViewById(R.id.settings_sort_by_translated);
        RadioButton sortByOriginal = findViewById(R.id.settings_sort_by_original);

        String languagePrefKey = AppUtils.getPreferencesKey(this);
        SharedPreferences prefs = this.getSharedPreferences(languagePrefKey, Context.MODE_PRIVATE);
        SharedPreferences.Editor editPrefs = prefs.edit();

        // first check if it changed
        boolean prevSortByOriginal = prefs.getBoolean("sort_by_lang", true);   // default = true = Original

        if (sortByTranslated.isChecked())  {
            editPrefs.putBoolean("sort_by_lang", false);
        }
        else if (sortByOriginal.isChecked()) {
            editPrefs.putBoolean("sort_by_lang", true);
        }
        editPrefs.apply();

        return prevSortByOriginal != sortByOriginal.isChecked();
    }

    /**
     * Checks Original when sort_by_lang is true or missing, and Translated otherwise.
     */
    protected void setSelectedSortByOption() {
        // set default state to either Portuguese or translated/language
        String languagePrefKey = AppUtils.getPreferencesKey(this);
        SharedPreferences prefs = this.getSharedPreferences(languagePrefKey, Context.MODE_PRIVATE);
        boolean sortByLang = prefs.getBoolean("sort_by_lang", true);

        if (sortByLang)  {
            RadioButton sortByOriginal = findViewById(R.id.settings_sort_by_original);
            sortByOriginal.setChecked(true);
        }
        else {
            RadioButton sortByTranslated = findViewById(R.id.settings_sort_by_translated);
            sortByTranslated.setChecked(true);
        }
    }

    /**
     * Saves whether Descriptions should be translated or Original
     * @return - true if changed from the previously saved value
     */
    protected boolean saveDescriptionsOption() {
        // In descriptions_translated, true means translated descriptions. The change check
        // compares against the Translated radio, and a missing key reads as true.
        RadioButton descTranslated = findViewById(R.id.settings_descriptions_translated);
        RadioButton descOriginal = findViewById(R.id.settings_descriptions_original);

        String languagePrefKey = AppUtils.getPreferencesKey(this);
        SharedPreferences prefs = this.getSharedPreferences(languagePrefKey, Context.MODE_PRIVATE);
        SharedPreferences.Editor editPrefs = prefs.edit();

        // first check if it changed
        boolean prevDescTranslated = prefs.getBoolean("descriptions_translated", true);   // default = Translated

        if (descTranslated.isChecked())  {
            editPrefs.putBoolean("descriptions_translated", true);
        }
        else if (descOriginal.isChecked()) {
            editPrefs.putBoolean("descriptions_translated", false);
        }
        editPrefs.apply();

        return prevDescTranslated != descTranslated.isChecked();
    }

    /**
     * Checks Translated when descriptions_translated is true or missing, and Original otherwise.
     */
    protected void setSelectedDescriptionsOption() {
        // set default state to either translated or original
        String languagePrefKey = AppUtils.getPreferencesKey(this);
        SharedPreferences prefs = this.getSharedPreferences(languagePrefKey, Context.MODE_PRIVATE);
        boolean descTranslated = prefs.getBoolean("descriptions_translated", true);

        if (descTranslated)  {
            RadioButton descTranslatedRB = findViewById(R.id.settings_descriptions_translated);
            descTranslatedRB.setChecked(true);
        }
        else {
            RadioButton descOriginalRB = findViewById(R.id.settings_descriptions_original);
            descOriginalRB.setChecked(true);
        }
    }


    /**
     * Called from onItemSelected at each selection rather than from saveSettings; onItemSelected
     * discards the result, so night mode never sets the "changed" extra.
     */
    protected boolean saveNightModeOption() {
        SpinnerOption o = (SpinnerOption) nightModeSpinner.getSelectedItem();

        String languagePrefKey = AppUtils.getPreferencesKey(this);
        SharedPreferences prefs = this.getSharedPreferences(languagePrefKey, Context.MODE_PRIVATE);

        // first check if it changed
        String nightModePref = prefs.getString("night_mode_language", "");

        SharedPreferences.Editor editPrefs = prefs.edit();
        editPrefs.putString("night_mode_language", o.code);
        editPrefs.apply();

        return !nightModePref.equals(o.code);
    }

    /**
     * A missing key reads as "", which matches no code, so the spinner stays on its first entry,
     * the No option.
     */
    protected void setNightModeOption() {
        // preselect the saved night mode option
        String prefKey = AppUtils.getPreferencesKey(this);
        SharedPreferences prefs = this.getSharedPreferences(prefKey, Context.MODE_PRIVATE);
        String preference = prefs.getString("night_mode_language", "");

        for (int i = 0; i < nightModeOptions.size(); i++) {
            if (preference.equals(nightModeOptions.get(i).code)) {
                nightModeSpinner.setSelection(i);
                break;
            }
        }
    }

    /**
     * Only the night mode spinner is given this listener. It saves the choice and applies it to
     * this activity at once, before the user leaves the screen.
     */
    @Override
    public void onItemSelected(AdapterView<?> parent, View v, int position, long id) {
        SpinnerOption o = null;

        switch (parent.getId()) {
            case R.id.night_mode_spinner:
                o = (SpinnerOption) nightModeSpinner.getSelectedItem();

                // immediately save and update UI
                this.saveNightModeOption();
                NightModeTools.setNightModeForActivity(this, o.code);
                break;
        }
    }

    @Override
    public void onNothingSelected(AdapterView<?> arg0) {
        // Another interface callback
    }


    /**
     * Every save method runs, because each sits in its own if, so all settings are written even
     * after a change is found. The count only feeds the final test for at least one change. Night
     * mode is left out because onItemSelected already saves it.
     */
    private boolean saveSettings() {
        int changed = 0;
        if(saveLanguageOption()) changed++;
        
        if(saveAudioCountryOption()) changed++;
        if(saveDescriptionsOption()) changed++;
        if(saveSortByOption()) changed++;
        if(saveIncludeConjugationsOption()) changed++;
        if(saveIncludeTranslationOption()) changed++;
        if(saveUseHistoryOption()) changed++;
        if(saveAllowAnalytics()) changed++;
        
        if(saveAudioSpeedOption()) changed++;
        
        return (changed) >= 1;
    }
}
