/*
 * Works out which database columns a verb list shows and which row views they fill, for list
 * fragments that extend this class. getViewFromColumns pairs the column of the app's own verb
 * language with a translation column, and the "sort_by_lang" preference decides which of the two
 * comes first. The translation language comes from the "translation_language" preference, then
 * from the device locale, and finally falls back to English. The AppUtils language checks
 * (isEnglish, isSpanish and the rest) decide the verb column, in a plain or a "simplified_" form.
 */
package verbs.itipton.com.verbconjugationsandroid.fragments;

import android.content.Context;
import android.content.SharedPreferences;

import androidx.fragment.app.ListFragment;

import java.util.Locale;

import verbs.itipton.com.verbconjugationsandroid.R;
import verbs.itipton.com.verbconjugationsandroid.utils.AppUtils;

/**
 * Gives its subclasses only column-choice helpers and no list behaviour of its own; each helper
 * reads preferences or AppUtils through getActivity(), so it must only run while the fragment is
 * attached.
 */
public abstract class BaseVerbListFragment extends ListFragment {

    /**
     * Always holds two view ids, the same length as every array getViewFromColumns returns, so the
     * first column name sits beside R.id.main and the second beside R.id.translation.
     */
    protected int[] getBindToColumns() {
        return new int[]{R.id.main, R.id.translation};
    }

    protected String[] getViewFromColumns() {
        // Read on every call, not cached, so a changed language or sort preference shows the next
        // time the columns are built.
        SharedPreferences sharedPref = getActivity().getSharedPreferences(AppUtils.getPreferencesKey(getActivity()), Context.MODE_PRIVATE);
        String language = sharedPref.getString("translation_language", "");
        boolean sortByLanguage = sharedPref.getBoolean("sort_by_lang", true);
        // May be null when the app language matches none of the checks in getLanguageField, and
        // then that null is put straight into the returned array.
        String languageField = getLanguageField();
        //check for user's language choice in app
        if ("en".equals(language)) {
            if (sortByLanguage) {
                // With sorting by the app's language, the verb column comes first, e.g. a French
                // app with the "en" preference gives {"french", "english"}; without it the pair
                // swaps to {"english", "french"}.
                return new String[]{languageField, "english"};
            }
            return new String[]{"english", languageField};
        } else if ("fr".equals(language)){
            if (sortByLanguage) {
                return new String[]{languageField, "french"};
            }
            return new String[]{"french", languageField};
        } else if ("de".equals(language)) {
            if (sortByLanguage) {
                return new String[]{languageField, "german"};
            }
            return new String[]{"german", languageField};
        } else if ("es".equals(language)) {
            if (sortByLanguage) {
                return new String[]{languageField, "spanish"};
            }
            return new String[]{"spanish", languageField};
        } else if ("pt".equals(language)) {
            if (sortByLanguage) {
                return new String[]{languageField, "portuguese"};
            }
            return new String[]{"portuguese", languageField};
        } else if ("it".equals(language)) {
            if (sortByLanguage) {
                return new String[]{languageField, "italian"};
            }
            return new String[]{"italian", languageField};
        } else if ("nl".equals(language)) {
            if (sortByLanguage) {
                return new String[]{languageField, "dutch"};
            }
            return new String[]{"dutch", languageField};
        } else if ("tr".equals(language) && AppUtils.hasTurkishLocalization(getActivity())) {
            if (sortByLanguage) {
                return new String[]{languageField, "turkish"};
            }
            return new String[]{"turkish", languageField};
        }

        // check for translation based on locale
        if (Locale.getDefault().getLanguage().toLowerCase(Locale.getDefault()).startsWith("pt")) {
            if (sortByLanguage) {
                return new String[]{languageField, "portuguese"};
            }
            return new String[]{"portuguese", languageField};
        } else if (Locale.getDefault().getLanguage().toLowerCase(Locale.getDefault()).startsWith("es")) {
            if (sortByLanguage) {
                return new String[]{languageField, "spanish"};
            }
            return new String[]{"spanish", languageField};
        } else if (Locale.getDefault().getLanguage().toLowerCase(Locale.getDefault()).startsWith("fr")) {
            if (sortByLanguage) {
                return new String[]{languageField, "french"};
            }
            return new String[]{"french", languageField};
        } else if (Locale.getDefault().getLanguage().toLowerCase(Locale.getDefault()).startsWith("de")) {
            if (sortByLanguage) {
                return new String[]{languageField, "german"};
            }
            return new String[]{"german", languageField};
        } else if (Locale.getDefault().getLanguage().toLowerCase(Locale.getDefault()).startsWith("nl")) {
            if (sortByLanguage) {
                return new String[]{languageField, "dutch"};
            }
            return new String[]{"dutch", languageField};
        } else if (Locale.getDefault().getLanguage().toLowerCase(Locale.getDefault()).startsWith("it")) {
            if (sortByLanguage) {
                return new String[]{languageField, "italian"};
            }
            return new String[]{"italian", languageField};
        } else if (Locale.getDefault().getLanguage().toLowerCase(Locale.getDefault()).startsWith("tr") && AppUtils.hasTurkishLocalization(getActivity())) {
            if (sortByLanguage) {
                return new String[]{languageField, "turkish"};
            }
            return new String[]{"turkish", languageField};
        }
        // Reached when neither the preference nor the device locale names a supported translation
        // language; English is then the translation, so an English app gets {"english",
        // "english"}.
        if (sortByLanguage) {
            return new String[]{languageField, "english"};
        }
        return new String[]{"english", languageField};
    }

    /**
     * Checks the app languages in a fixed order and returns the first match; it returns null if
     * none matches, for example for Dutch or Turkish.
     */
    protected String getLanguageField() {
        if (AppUtils.isEnglish(getActivity())) {
            return "english";
        } else if (AppUtils.isSpanish(getActivity())) {
            return "spanish";
        } else if (AppUtils.isGerman(getActivity())) {
            return "german";
        } else if (AppUtils.isItalian(getActivity())) {
            return "italian";
        } else if (AppUtils.isPortuguese(getActivity())) {
            return "portuguese";
        } else if (AppUtils.isFrench(getActivity())){
            return "french";
        }
        return null;
    }

    /**
     * Same order and null case as getLanguageField, but every non-English language maps to its
     * "simplified_" column, while English keeps the plain "english" column.
     */
    protected String getSimplifiedLanguageField() {
        if (AppUtils.isEnglish(getActivity())) {
            return "english";
        } else if (AppUtils.isSpanish(getActivity())) {
            return "simplified_spanish";
        } else if (AppUtils.isGerman(getActivity())) {
            return "simplified_german";
        } else if (AppUtils.isItalian(getActivity())) {
            return "simplified_italian";
        } else if (AppUtils.isPortuguese(getActivity())) {
            return "simplified_portuguese";
        } else if (AppUtils.isFrench(getActivity())){
            return "simplified_french";
        }
        return null;
    }

}
