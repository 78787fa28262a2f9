/*
 * Supplies the app's SQLite database by assembling it from bundled raw resource parts instead of
 * letting SQLiteOpenHelper build a schema. createDataBase must run before openDataBase. When the
 * file at the app's database path cannot be opened, it asks DatabaseMigration for user data from
 * the old database, writes the ten raw parts end to end into the new file, then deletes every
 * other file in that directory. openDataBase then opens the file read-write and re-inserts any
 * captured user data.
 */
package verbs.itipton.com.verbconjugationsandroid;

import android.content.Context;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteException;
import android.database.sqlite.SQLiteOpenHelper;
import android.util.Log;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

import verbs.itipton.com.verbconjugationsandroid.utils.DatabaseMigration;

public class PortugueseVerbData extends SQLiteOpenHelper {

    /**
     * Besides naming the file, this is the one entry deleteOldDatabase keeps in the database
     * directory.
     */
    private static String DB_NAME = "verbs27.db";
    private final Context context;
    private SQLiteDatabase dataBase;
    /**
     * Stays null unless createDataBase rebuilt the file; openDataBase reads it afterwards, so both
     * must be called on the same instance.
     */
    private DatabaseMigration.DatabaseMigrationSettings migrationSettings =
            null;

    public PortugueseVerbData(Context context) {
        // Version 1 with empty onCreate and onUpgrade means the helper never creates or upgrades
        // tables itself; the schema comes from the copied file.
        super(context, DB_NAME, null, 1);
        this.context = context;
    }

    public File getDatabaseDirectory() {
        return getDatabaseFilePath().getParentFile();
    }

    public File getDatabaseFilePath() {
        return context.getDatabasePath(DB_NAME);
    }

    // If the database can't be opened, keeps the user data from an old database,
    // copies the bundled database in place and removes the old files
    public void createDataBase() throws IOException {
        boolean dbExist = checkDataBase();
        if(!dbExist) {
            // User data is read first, before copyDataBase writes over DB_NAME and
            // deleteOldDatabase removes the other files.
            migrationSettings = DatabaseMigration.userDataFromOldDatabase(this.getDatabaseDirectory(), DB_NAME);
            copyDataBase();
            deleteOldDatabase();
        }
    }

    public void openDataBase() throws SQLException {
        dataBase = SQLiteDatabase.openDatabase(
                getDatabaseFilePath().getAbsolutePath(),
                null,
                SQLiteDatabase.OPEN_READWRITE);
        if (migrationSettings != null) {
            DatabaseMigration.insertUserData(migrationSettings, dataBase);
        }
    }

    //checks if the database file can be opened
    private boolean checkDataBase() {
        SQLiteDatabase checkDB = null;
        try {
            checkDB = SQLiteDatabase.openDatabase(
                    getDatabaseFilePath().getAbsolutePath(),
                    null,
                    SQLiteDatabase.OPEN_READWRITE);
        } catch(SQLiteException e){
            Log.e("itipton", "Unable to check for DB");
            e.printStackTrace();
        }

        if(checkDB != null){
            checkDB.close();
        }
        return checkDB != null;
    }


    private void deleteOldDatabase() {
        // Every directory entry whose name differs from DB_NAME is deleted.
        for (String file : getDatabaseDirectory().list()) {
            if (!DB_NAME.equals(file)) {
                new File(getDatabaseDirectory(), file).delete();
            }
        }
    }

    private void copyDataBase() throws IOException {
        File databaseDir = getDatabaseDirectory();
        if (!databaseDir.exists()) {
            databaseDir.mkdir();
        }
        OutputStream myOutput = new FileOutputStream(getDatabaseFilePath());

        // The parts are appended in this array order, so reordering them would corrupt the
        // assembled database file.
        int[] verb_files = new int[] {
                R.raw.verb_aa, R.raw.verb_ab, R.raw.verb_ac,
                R.raw.verb_ad, R.raw.verb_ae, R.raw.verb_af,
                R.raw.verb_ag, R.raw.verb_ah, R.raw.verb_ai, R.raw.verb_aj
        };


        byte[] buffer = new byte[1024];
        int length;
        for (int verb_file_id : verb_files) {
            InputStream is = context.getResources().openRawResource(verb_file_id);
            // read returns -1 at end of stream, and only the bytes actually read are written, so a
            // short final chunk is copied exactly.
            while ((length = is.read(buffer)) > 0) {
                myOutput.write(buffer, 0, length);
            }
            is.close();
        }

        //Close the streams
        myOutput.flush();
        myOutput.close();

    }

    @Override
    public synchronized void close() {
        if(dataBase != null){
            dataBase.close();
        }
        super.close();
    }

    @Override
    public synchronized SQLiteDatabase getReadableDatabase() {
        // Returns the handle opened by openDataBase rather than opening one, so both getters yield
        // null until openDataBase has run.
        return dataBase;
    }

    @Override
    public synchronized SQLiteDatabase getWritableDatabase() {
        return dataBase;
    }

    @Override
    public void onCreate(SQLiteDatabase db) {

    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {

    }
}
