/*
 * Carries a user's favourites and history from an older verbs database file into a newly created
 * one. userDataFromOldDatabase picks the most recently modified candidate file in the directory
 * and reads both of its tables into a DatabaseMigrationSettings snapshot. It returns null when
 * there is nothing to carry over. insertUserData then writes that snapshot into the new database,
 * so the read has to run first and its result is passed in.
 */
package verbs.itipton.com.verbconjugationsandroid.utils;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.util.Log;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;

/**
 * Gets data from the previous version (if it's present) of the database. We're using it to keep
 * user's favourites and history on the version upgrade.
 */

public class DatabaseMigration {

    /**
     * Snapshot of the old user data: favourite verb ids in the order the cursor returned them, and
     * history as a map from verb id to timestamp.
     */
    public static class DatabaseMigrationSettings {
        List<Long> favourites;
        /**
         * Keyed by verb id, so each verb appears once. LinkedHashMap keeps the order in which each
         * id was first read, and insertUserData relies on that order.
         */
        LinkedHashMap<Long,Long> historyItems;

        public DatabaseMigrationSettings(List<Long> favourites, LinkedHashMap<Long, Long> historyItems) {
            this.favourites = favourites;
            this.historyItems = historyItems;
        }
    }

    /**
     * Returns null when the directory is missing, no file qualifies, or any exception is raised
     * while reading, so a partly read snapshot is never returned.
     */
    public static DatabaseMigrationSettings userDataFromOldDatabase(File appDataDatabaseDirectory, String newDatabaseName) {
        DatabaseMigrationSettings databaseMigrationSettings = null;
        SQLiteDatabase oldDatabase = null;
        try {
            //determine if we need to
            if (!appDataDatabaseDirectory.exists()) return null;

            // Get all the files in the directory
            List<File> oldDatabases = new ArrayList<>();

            // A file qualifies only if it is not the new database and its name starts with "verbs"
            // and ends with ".db". For example, verbs_old.db passes but verbs.db-journal does not.
            for (String path: appDataDatabaseDirectory.list()) {
                if (newDatabaseName.equals(path)) continue; //ignore the new database
                if (!path.endsWith(".db")) continue; //it's not a db, ignore it
                if (!path.startsWith("verbs")) continue; //it's not a verbs database, ignore it

                oldDatabases.add(new File(appDataDatabaseDirectory, path));
            }

            if (!oldDatabases.isEmpty()) {
                //sort oldDatabases with the most recent first
                Collections.sort(oldDatabases, new FileDateDescendingComparator());

                // Opened read-only, so migration never writes to the old file.
                oldDatabase = SQLiteDatabase.openDatabase(oldDatabases.get(0).getAbsolutePath(), null, SQLiteDatabase.OPEN_READONLY); //open the most recent one, read-only

                List<Long> favourites = new ArrayList<>();
                // Every row is read, duplicates included, because the query has no selection and
                // no ordering.
                Cursor favouritesCursor = oldDatabase.query("favourite", new String[]{"verbid"}, null, null, null, null, null);
                while (favouritesCursor.moveToNext()) {
                    int verbIdColumn = favouritesCursor.getColumnIndexOrThrow("verbid");
                    favourites.add(favouritesCursor.getLong(verbIdColumn));
                }
                favouritesCursor.close();

                LinkedHashMap<Long, Long> historyItems = new LinkedHashMap<>();
                // Rows arrive in whatever order the cursor yields. If a verb id appears twice, the
                // later timestamp replaces the earlier one, but the entry keeps its first
                // position.
                Cursor historyCursor = oldDatabase.query("history", new String[]{"timestamp", "verbid"}, null, null, null, null, null, null);
                while (historyCursor.moveToNext()) {
                    int verbIdColumn = historyCursor.getColumnIndexOrThrow("verbid");
                    int timestampColumn = historyCursor.getColumnIndexOrThrow("timestamp");
                    historyItems.put(historyCursor.getLong(verbIdColumn), historyCursor.getLong(timestampColumn));
                }
                historyCursor.close();

                databaseMigrationSettings = new DatabaseMigrationSettings(favourites, historyItems);
            }
        } catch (Exception e) {
            // Any failure lands here, such as an old file without a favourite or history table or
            // column. Since the snapshot is only built as the last step of the try, the method
            // then returns null.
            Log.e("VERBS", "An error occurred when getting migrations. Most likely old database which doesn't have favourites..", e);
        } finally {
            // Closing in finally releases the old file whether the read succeeded or threw.
            if (oldDatabase != null) oldDatabase.close();
        }

        return databaseMigrationSettings;
    }

    /**
     * Does nothing when the snapshot is null, so the result of userDataFromOldDatabase can be
     * passed straight in. Otherwise it inserts each favourite, then each history entry in map
     * order, into tables of the same names.
     */
    public static void insertUserData(DatabaseMigrationSettings migsettings, SQLiteDatabase newDatabase) {
        if (migsettings == null) return;

        //add favourites
        for (Long favourite: migsettings.favourites) {
            ContentValues contentValues = new ContentValues();
            contentValues.put("verbid", favourite);
            newDatabase.insert("favourite", null, contentValues);
        }

        //add history
        LinkedHashMap<Long,Long> historyItems = migsettings.historyItems;
        for (Long verbId: historyItems.keySet()) {
            Long timestamp = historyItems.get(verbId);

            ContentValues contentValues = new ContentValues();
            contentValues.put("verbid", verbId);
            contentValues.put("timestamp", timestamp);
            newDatabase.insert("history", null, contentValues);
        }
    }
}
