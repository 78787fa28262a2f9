/*
 * Holds the table and column names, query keys and fixed ids shared across the app. The interface
 * extends BaseColumns, so implementers also get its _ID and _COUNT names.
 */
package verbs.itipton.com.verbconjugationsandroid;

import android.provider.BaseColumns;

public interface Constants extends BaseColumns {
    String CONJ_DISPLAY = "display";
    /**
     * Names qualified as table.column, such as this one and CONJ_PRONOUN_FULL, keep a column
     * unambiguous when several tables appear in one query.
     */
    String CONJ_ID_FULL = "conjugation._id";
    String CONJ_PRONOUN = "pronoun";
    String CONJ_PRONOUN_FULL = "pronoun.pronoun";
    String CONJ_TABLE_NAME = "conjugation";
    String CONJ_TYPE = "conjugation_type_id";
    /**
     * The CONJ_TYPE ids cover each value from 1 to 22 exactly once, though they are not listed in
     * numeric order.
     */
    int CONJ_TYPE_condicional = 17;
    int CONJ_TYPE_condicionalPerfecto = 18;
    int CONJ_TYPE_gerundio = 2;
    int CONJ_TYPE_imperativoAfirmativo = 19;
    int CONJ_TYPE_imperativoNegativo = 20;
    int CONJ_TYPE_indicativoFuturo = 7;
    int CONJ_TYPE_indicativoFuturoAnterior = 8;
    int CONJ_TYPE_indicativoImperfeito = 5;
    int CONJ_TYPE_indicativoMaisQuePerfeito = 6;
    int CONJ_TYPE_indicativoMaisQuePerfeito2 = 10;
    int CONJ_TYPE_indicativoPerfeito = 4;
    int CONJ_TYPE_indicativoPresente = 3;
    int CONJ_TYPE_indicativoPretrito = 9;
    int CONJ_TYPE_infinitivoPessoalPerfeito = 22;
    int CONJ_TYPE_infinitivoPessoalPresente = 21;
    int CONJ_TYPE_participo = 1;
    int CONJ_TYPE_subjuntivoFuturo = 15;
    int CONJ_TYPE_subjuntivoFuturoAnterior = 16;
    int CONJ_TYPE_subjuntivoImperfeito = 13;
    int CONJ_TYPE_subjuntivoMaisQuePerfeito = 14;
    int CONJ_TYPE_subjuntivoPerfeito = 12;
    int CONJ_TYPE_subjuntivoPresente = 11;
    String CONJ_VERB = "verb";
    /**
     * The conjugation, favourites and history tables all use the same verbid column name to point
     * at a verb.
     */
    String CONJ_VERB_ID = "verbid";
    String CONJ_VOICE_FILE = "voice_file";
    boolean ENABLE_ADS = true;
    String FAVOURITES_ID = "_id";
    String FAVOURITES_TABLE_NAME = "favourite";
    String FAVOURITES_VERB_ID = "verbid";
    String GA_ANALYTICS_KEY = "YOUR_GA_ANALYTICS_KEY";
    String GA_ANALYTICS_KEY_PRO = "YOUR_GA_ANALYTICS_KEY_PRO";
    String HISTORY_ID = "_id";
    Integer HISTORY_ITEMS = 50;
    String HISTORY_TABLE_NAME = "history";
    String HISTORY_VERB_ID = "verbid";
    String HISTORY_VERB_TIMESTAMP = "timestamp";
    String PREFERENCES_KEY = "com.sampledev.pv";
    String SELECTED_VERB_ENGLISH_KEY = "selectedVerbEnglish";
    /**
     * The selectedVerb keys match the intent extra names that ConjugationsActivity reads and
     * passes back to IndexActivity.
     */
    String SELECTED_VERB_ID_KEY = "selectedVerbId";
    String SELECTED_VERB_PORTUGUESE_KEY = "selectedVerbPortuguese";
    String SELECTED_VERB_POSITION_KEY = "selectedVerbPosition";
    String VERB_FAVOURITE_AVAILABLE = "favourite_available";
    String VERB_LOCALE_DUTCH = "dutch";
    String VERB_LOCALE_ENGLISH = "english";
    String VERB_LOCALE_FRENCH = "french";
    String VERB_LOCALE_GERMAN = "german";
    String VERB_LOCALE_ITALIAN = "italian";
    /**
     * VERB_LOCALE_PORTUGUESE and VERB_PORTUGUESE share the same value, "portuguese".
     */
    String VERB_LOCALE_PORTUGUESE = "portuguese";
    String VERB_LOCALE_SPANISH = "spanish";
    String VERB_PORTUGUESE = "portuguese";
    String VERB_SECTION_INDEX_TABLE_NAME = "verb_section_indexes";
    String VERB_SIMPLIFIED_PORTUGUESE = "simplified_portuguese";
    String VERB_TABLE_NAME = "verb";
    String VERB_VOICE_AVAILABLE = "voice_available";
}
