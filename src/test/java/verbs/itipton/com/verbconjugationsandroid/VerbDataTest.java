/*
 * Queries VerbContentProvider directly through the application's ContentResolver, checking search
 * suggestions under different search settings, the MIME types it reports, its rejection of deletes
 * on verbs, and the carrying of favourites and history from an older database file into the
 * current one. Suggestions are flattened to one string so that every row and column can be
 * compared at once.
 */
package verbs.itipton.com.verbconjugationsandroid;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.SearchManager;
import android.content.ContentResolver;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;

@RunWith(RobolectricTestRunner.class)
public class VerbDataTest {
    /**
     * Provider URIs under this prefix address verbs; a trailing number selects one verb.
     */
    private static final String BASE = "content://com.sampledev.portugueseverbs.pro.VerbContentProvider/verbs/";

    /**
     * Created per test instance, so each test queries the application that Robolectric set up for
     * it.
     */
    private final ContentResolver resolver = RuntimeEnvironment.getApplication().getContentResolver();

    /** Each suggestion as "text 1|text 2|intent data". */
    private String suggest(String query) {
        // The path ends in the suggestion segment and then the typed text.
        Cursor cursor = resolver.query(Uri.parse(BASE + SearchManager.SUGGEST_URI_PATH_QUERY + "/" + query), null, null, null, null);
        StringBuilder rows = new StringBuilder();
        // Each row adds three fields joined by | and closed with a semicolon, so no match gives an
        // empty string.
        while (cursor.moveToNext()) {
            rows.append(cursor.getString(cursor.getColumnIndexOrThrow(SearchManager.SUGGEST_COLUMN_TEXT_1))).append('|')
                    .append(cursor.getString(cursor.getColumnIndexOrThrow(SearchManager.SUGGEST_COLUMN_TEXT_2))).append('|')
                    .append(cursor.getString(cursor.getColumnIndexOrThrow(SearchManager.SUGGEST_COLUMN_INTENT_DATA))).append(';');
        }
        cursor.close();
        return rows.toString();
    }

    @Test
    public void suggestionsFollowTheSearchSettings() {
        // By default a query matches the start of the Portuguese word or the English translation;
        // the intent data has the form IndexActivityTest parses.
        assertEquals("falar|to speak|data://lookup?language=falar&localised=to speak&id=2&favourite=0;", suggest("fal"));
        assertEquals("falar|to speak|data://lookup?language=falar&localised=to speak&id=2&favourite=0;", suggest("speak"));
        // A conjugated form such as falou is not found until conjugations are included.
        assertEquals("", suggest("falou"));

        TestSupport.prefs().edit().putString("translation_language", "de").putBoolean("include_conjugations", true).commit();
        // With conjugations included falou finds falar, and the second text and the localised
        // parameter switch to German.
        assertEquals("falar|sprechen|data://lookup?language=falar&localised=sprechen&id=2&favourite=0;", suggest("falou"));
        assertEquals("ser|sein|data://lookup?language=ser&localised=sein&id=5&favourite=0;", suggest("sein"));

        TestSupport.prefs().edit().putBoolean("include_translation", false).commit();
        // With translations off, a German word no longer matches anything.
        assertEquals("", suggest("sein"));
    }

    @Test
    public void typesAreReportedUnderTheAppsAuthority() {
        // A table URI reports a dir type and a single verb URI reports an item type.
        assertEquals("vnd.android.cursor.dir/com.sampledev.portugueseverbs.pro.favourites", resolver.getType(VerbContentProvider.FAVOURITES_URI));
        assertEquals("vnd.android.cursor.item/com.sampledev.portugueseverbs.pro.verbs", resolver.getType(Uri.parse(BASE + "3")));
    }

    @Test(expected = IllegalArgumentException.class)
    public void onlyFavouritesAndHistoryCanBeDeleted() {
        // Deleting verbs throws IllegalArgumentException, which the test expects.
        resolver.delete(VerbContentProvider.VERBS_URI, null, null);
    }

    @Test
    public void aNewerDatabaseKeepsFavouritesAndHistory() {
        // getDatabasePath gives the app's database folder, created here so that an older file can
        // be placed in it first.
        File directory = RuntimeEnvironment.getApplication().getDatabasePath("verbs27.db").getParentFile();
        directory.mkdirs();
        SQLiteDatabase old = SQLiteDatabase.openOrCreateDatabase(new File(directory, "verbs26.db"), null);
        old.execSQL("CREATE TABLE favourite (_id INTEGER PRIMARY KEY, verbid INTEGER)");
        old.execSQL("CREATE TABLE history (_id INTEGER PRIMARY KEY, verbid INTEGER, timestamp INTEGER)");
        old.execSQL("INSERT INTO favourite (verbid) VALUES (3)");
        // Verb 6 is saved with timestamp 100 and verb 1 with timestamp 200.
        old.execSQL("INSERT INTO history (verbid, timestamp) VALUES (6, 100), (1, 200)");
        old.close();

        // Setting up the provider opens the database, which reads the rows from the older file.
        VerbContentProvider provider = Robolectric.setupContentProvider(VerbContentProvider.class);

        Cursor favourites = provider.query(VerbContentProvider.FAVOURITES_URI, new String[]{"verb._id"}, null, null, null);
        assertTrue(favourites.moveToFirst());
        assertEquals(3, favourites.getLong(0));
        // Newest first: verb 1 at 200 is comer, then verb 6 at 100 is ter.
        Cursor history = provider.query(VerbContentProvider.HISTORY_URI, new String[]{"portuguese"}, null, null, "timestamp DESC");
        assertTrue(history.moveToFirst());
        assertEquals("comer", history.getString(0));
        assertTrue(history.moveToNext());
        assertEquals("ter", history.getString(0));
        // The older file is deleted once its rows have been moved.
        assertFalse(new File(directory, "verbs26.db").exists());
    }
}
