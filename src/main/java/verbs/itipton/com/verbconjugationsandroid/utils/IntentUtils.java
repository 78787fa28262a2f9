/*
 * Builds the explicit intent that opens ConjugationsActivity for one verb, carrying its id, list
 * position, names and favourite flag as extras.
 */
package verbs.itipton.com.verbconjugationsandroid.utils;

import android.content.Context;
import android.content.Intent;

import verbs.itipton.com.verbconjugationsandroid.ConjugationsActivity;

public class IntentUtils {

    public static Intent createVerbViewIntent(Context context, int index, long verbId, String verb, String localisedVerb, boolean isFavourite) {
        Intent intent = new Intent(context, ConjugationsActivity.class);

        // This preserves state on the selected verb
        intent.putExtra("selectedVerbId", verbId);
        intent.putExtra("selectedVerbPosition", index);
        // The verb argument is stored under the key selectedVerbLanguage, and localisedVerb under
        // selectedVerbLocalised.
        intent.putExtra("selectedVerbLanguage", verb);
        intent.putExtra("selectedVerbLocalised", localisedVerb);
        intent.putExtra("selectedVerbIsFavourite", isFavourite);

        return intent;
    }
}
