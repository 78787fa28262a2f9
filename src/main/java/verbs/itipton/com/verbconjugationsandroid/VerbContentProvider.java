/*
 * Serves a bundled Portuguese verb database through content URIs under an authority made from the
 * application id plus ".VerbContentProvider". A static UriMatcher maps each path to an int
 * constant, and query, insert, delete and getType switch on that constant. query takes one of two
 * paths. Search URIs build a LIKE filter from the URI's last segment and the user's language
 * preferences, then return either raw rows or a search-suggestion MatrixCursor. The other URIs
 * read conjugations, favourites, section indexes, history or verbs using the caller's selection.
 * Writes go only to the favourite and history tables, and each write notifies the content
 * resolver.
 */
package verbs.itipton.com.verbconjugationsandroid;

import android.app.SearchManager;
import android.content.ContentProvider;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.UriMatcher;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteQueryBuilder;
import android.net.Uri;
import android.util.Log;

import com.google.firebase.crashlytics.FirebaseCrashlytics;

import java.io.IOException;
import java.util.Arrays;
import java.util.Locale;

import verbs.itipton.com.verbconjugationsandroid.utils.AppUtils;

public class VerbContentProvider extends ContentProvider {
	
	private static final String VERBS_BASE_PATH = "verbs";
	
	//Used for the UriMatcher
	public static final int VERBS = 100;
	public static final int VERB_ID = 110;
	public static final int VERB_SEARCH = 120;
	public static final int VERB_SEARCH_VERBS = 130;
	public static final int VERB_SECTION_INDEXES = 140;
	public static final int VERB_FAVOURITES = 150;
    public static final int VERB_HISTORY = 160;
	/**
	 * Set by the static block once the authority string is built; callers use these to query,
	 * insert into or delete from the matching tables.
	 */
	public static Uri VERBS_URI = null;
	public static Uri FAVOURITES_URI = null;
    public static Uri HISTORY_URI = null;
	/**
	 * With NO_MATCH, unregistered paths match -1. query's default branch treats that like VERBS,
	 * insert and delete throw, and getType returns null.
	 */
	private static final UriMatcher sURIMatcher = new UriMatcher(UriMatcher.NO_MATCH);
	/**
	 * Opened in onCreate through initDatabase; query opens it again if the field or its readable
	 * handle is null.
	 */
	private PortugueseVerbData database;
    /**
     * Holds the search settings read on every search query; assigned only when onCreate gets past
     * initDatabase.
     */
    private SharedPreferences prefs;
	
	static {		
		// The authority every registered path and public URI is built on, so it has to match the
		// provider's declared authority for the URIs to resolve.
		String basePath = String.format("%s.VerbContentProvider", BuildConfig.APPLICATION_ID);
		
		sURIMatcher.addURI(basePath, VERBS_BASE_PATH, VERBS);
		sURIMatcher.addURI(basePath, VERBS_BASE_PATH + "/#", VERB_ID);
		// The bare suggest path and the path with a trailing term both map to VERB_SEARCH, and
		// search_verbs gets the same pair; "#" matches only a numeric segment and "*" matches any
		// single segment.
		sURIMatcher.addURI(basePath, VERBS_BASE_PATH + "/" + SearchManager.SUGGEST_URI_PATH_QUERY , VERB_SEARCH);
		sURIMatcher.addURI(basePath, VERBS_BASE_PATH + "/" + SearchManager.SUGGEST_URI_PATH_QUERY + "/*", VERB_SEARCH);
		sURIMatcher.addURI(basePath, VERBS_BASE_PATH + "/search_verbs", VERB_SEARCH_VERBS);
		sURIMatcher.addURI(basePath, VERBS_BASE_PATH + "/search_verbs/*", VERB_SEARCH_VERBS);
		sURIMatcher.addURI(basePath, VERBS_BASE_PATH + "/sections", VERB_SECTION_INDEXES);
		sURIMatcher.addURI(basePath, VERBS_BASE_PATH + "/favourites", VERB_FAVOURITES);
		
		String baseUrl = "content://" + basePath + "/" + VERBS_BASE_PATH;
		String favUrl = "content://" + basePath + "/" + VERBS_BASE_PATH + "/favourites";
        String historyUrl = "content://" + basePath + "/" + VERBS_BASE_PATH + "/history";
		FAVOURITES_URI = Uri.parse(favUrl);
		VERBS_URI = Uri.parse(baseUrl);
        HISTORY_URI = Uri.parse(historyUrl);
        sURIMatcher.addURI(basePath, VERBS_BASE_PATH + "/history", VERB_HISTORY);
	}
 
	@Override
	public boolean onCreate() {
		// If this returns false, the platform treats the provider as failed to start; prefs then
		// stays null, while database may already have been assigned.
		try {
            initDatabase();
            prefs = getContext().getSharedPreferences(
                    AppUtils.getPreferencesKey(getContext()), Context.MODE_PRIVATE);

            return true;
		} catch (IOException e) {
			Log.e("verbsdev", "Unable to copy database");
			return false;
		}
	}
    /**
     * createDataBase has to run before openDataBase. An IOException from either step propagates:
     * onCreate turns it into a false return, and query catches it and logs it.
     */
    private void initDatabase() throws IOException {
        database = new PortugueseVerbData(getContext());
        database.createDataBase();
        database.openDataBase();
    }

    /**
     * Appends the favourite id, aliased favourite_available, as the last column, for example
     * ["portuguese"] becomes ["portuguese", "favourite._id as 'favourite_available'"]. A null
     * projection becomes a one-element array holding only that column, so the table's other
     * columns are not selected.
     */
    private String[] addFavouriteToProjections(final String[] projection) {
        String[] updatedProjection = projection == null ? new String[1] : Arrays.copyOf(projection, projection.length+1);
        updatedProjection[updatedProjection.length - 1] = "favourite._id as 'favourite_available'";
        return updatedProjection;
    }

	/**
	 * Any failure in the database query is logged to Crashlytics with the call's arguments and
	 * returned as a null cursor instead of an exception.
	 */
	@Override
	public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
        FirebaseCrashlytics crashlytics = FirebaseCrashlytics.getInstance();

		int uriType = sURIMatcher.match(uri);
		// Read only inside the search branch, where it is first overwritten with the matched type.
		int searchType = VERB_SEARCH;
		
		if ( uriType == VERB_SEARCH || uriType == VERB_SEARCH_VERBS ) {
			searchType = uriType;			
			// The search term is the trimmed last path segment, or empty when the URI has no
			// segments.
			String searchTerm = uri.getLastPathSegment() == null ? "" : uri.getLastPathSegment().trim();
			SQLiteQueryBuilder queryBuilder = new SQLiteQueryBuilder();
			queryBuilder.setDistinct(true);
			String[] adjustedSelectionArgs = null;
			String whereClause = "";


            //Find out what language we should be searching on.
            String langAbbr = prefs.getString("translation_language", "");
            // An empty or unknown translation_language fails every abbreviation test below and
            // falls through to the device-locale checks, then to English.
            boolean findConjugations = prefs.getBoolean("include_conjugations", false);
            boolean searchOnTranslation = prefs.getBoolean("include_translation", true);


            // The search branch uses this fixed column list and its own where clause; the caller's
            // projection, selection and selectionArgs are only written to the crash log if the
            // query fails.
            String[] projections = addFavouriteToProjections(new String[] {
                    String.format("%s.%s", Constants.VERB_TABLE_NAME, Constants._ID),
                    "portuguese",
                    "english",
                    "spanish",
                    "dutch",
                    "french",
                    "german",
                    "italian",
                    "voice_available"
            });


            // Joining conjugation lets the filter also test the verb column. One verb can then
            // produce several rows, and the GROUP BY on verb._id below folds them back into one.
            if (findConjugations) {
                queryBuilder.setTables("verb LEFT OUTER JOIN favourite ON verb._id = favourite.verbid" +
                        " LEFT OUTER JOIN conjugation ON (verb._id = conjugation.verbid)"
                );

                // If the searchOnTranslation switch is off only search in Portuguese.
                if(!searchOnTranslation) {
                    whereClause = "portuguese like ? OR simplified_portuguese like ? OR verb like ?";
                }

                // Otherwise search on the selected language.
                else if ("en".equals(langAbbr))
                    whereClause = "portuguese like ? OR simplified_portuguese like ? OR english like ? OR verb like ?";
                else if ("fr".equals(langAbbr))
                    whereClause = "portuguese like ? OR simplified_portuguese like ? OR french like ? OR verb like ?";
                else if ("de".equals(langAbbr))
                    whereClause = "portuguese like ? OR simplified_portuguese like ? OR german like ? OR verb like ?";
                else if ("es".equals(langAbbr))
                    whereClause = "portuguese like ? OR simplified_portuguese like ? OR spanish like ? OR verb like ?";
                else if ("pt".equals(langAbbr))
                    whereClause = "portuguese like ? OR simplified_portuguese like ? OR portuguese like ? OR verb like ?";
                else if ("it".equals(langAbbr))
                    whereClause = "portuguese like ? OR simplified_portuguese like ? OR italian like ? OR verb like ?";
                else if ("nl".equals(langAbbr))
                    whereClause = "portuguese like ? OR simplified_portuguese like ? OR dutch like ? OR verb like ?";
                else if (Locale.getDefault().getLanguage().toLowerCase(Locale.getDefault()).startsWith("es"))
                    whereClause = "portuguese like ? OR simplified_portuguese like ? OR spanish like ? OR verb like ?";
                else if (Locale.getDefault().getLanguage().toLowerCase(Locale.getDefault()).startsWith("nl"))
                    whereClause = "portuguese like ? OR simplified_portuguese like ? OR dutch like ? OR verb like ?";
                else if (Locale.getDefault().getLanguage().toLowerCase(Locale.getDefault()).startsWith("it"))
                    whereClause = "portuguese like ? OR simplified_portuguese like ? OR italian like ? OR verb like ?";
                else if (Locale.getDefault().getLanguage().toLowerCase(Locale.getDefault()).startsWith("fr"))
                    whereClause = "portuguese like ? OR simplified_portuguese like ? OR french like ? OR verb like ?";
                else if (Locale.getDefault().getLanguage().toLowerCase(Locale.getDefault()).startsWith("de"))
                    whereClause = "portuguese like ? OR simplified_portuguese like ? OR german like ? OR verb like ?";
                else if (Locale.getDefault().getLanguage().toLowerCase(Locale.getDefault()).startsWith("pt"))
                    whereClause = "portuguese like ? OR simplified_portuguese like ? OR portuguese like ? OR verb like ?";
                else
                    whereClause = "portuguese like ? OR simplified_portuguese like ? OR english like ? OR verb like ?";

                // The argument count must equal the number of ? in whereClause: four when a
                // translation column is included, three when it is not. For example, the term
                // "fal" binds "%fal%" to each placeholder, matching any value that contains "fal".
                if(searchOnTranslation) {
                    adjustedSelectionArgs = new String[] {"%"+searchTerm+"%", "%"+searchTerm+"%", "%"+searchTerm+"%", "%"+searchTerm+"%"};
                }
                else {
                    adjustedSelectionArgs = new String[] {"%"+searchTerm+"%", "%"+searchTerm+"%", "%"+searchTerm+"%"};
                }
            }
            else {
                // Without conjugations only verb and favourite are joined, so each filter has one
                // placeholder fewer.
                queryBuilder.setTables("verb LEFT OUTER JOIN favourite ON verb._id = favourite.verbid");

                // If the searchOnTranslation switch is off only search in Portuguese.
                if(!searchOnTranslation) {
                    whereClause = "portuguese like ? OR simplified_portuguese like ?";
                }

                // Otherwise search on the selected language.
                else if ("en".equals(langAbbr))
                    whereClause = "portuguese like ? OR simplified_portuguese like ? OR english like ?";
                else if ("fr".equals(langAbbr))
                    whereClause = "portuguese like ? OR simplified_portuguese like ? OR french like ?";
                else if ("de".equals(langAbbr))
                    whereClause = "portuguese like ? OR simplified_portuguese like ? OR german like ?";
                else if ("es".equals(langAbbr))
                    whereClause = "portuguese like ? OR simplified_portuguese like ? OR spanish like ?";
                else if ("pt".equals(langAbbr))
                    whereClause = "portuguese like ? OR simplified_portuguese like ? OR portuguese like ?";
                else if ("it".equals(langAbbr))
                    whereClause = "portuguese like ? OR simplified_portuguese like ? OR italian like ?";
                else if ("nl".equals(langAbbr))
                    whereClause = "portuguese like ? OR simplified_portuguese like ? OR dutch like ?";
                else if (Locale.getDefault().getLanguage().toLowerCase(Locale.getDefault()).startsWith("es"))
                    whereClause = "portuguese like ? OR simplified_portuguese like ? OR spanish like ?";
                else if (Locale.getDefault().getLanguage().toLowerCase(Locale.getDefault()).startsWith("nl"))
                    whereClause = "portuguese like ? OR simplified_portuguese like ? OR dutch like ?";
                else if (Locale.getDefault().getLanguage().toLowerCase(Locale.getDefault()).startsWith("it"))
                    whereClause = "portuguese like ? OR simplified_portuguese like ? OR italian like ?";
                else if (Locale.getDefault().getLanguage().toLowerCase(Locale.getDefault()).startsWith("fr"))
                    whereClause = "portuguese like ? OR simplified_portuguese like ? OR french like ?";
                else if (Locale.getDefault().getLanguage().toLowerCase(Locale.getDefault()).startsWith("de"))
                    whereClause = "portuguese like ? OR simplified_portuguese like ? OR german like ?";
                else if (Locale.getDefault().getLanguage().toLowerCase(Locale.getDefault()).startsWith("pt"))
                    whereClause = "portuguese like ? OR simplified_portuguese like ? OR portuguese like ?";
                else
                    whereClause = "portuguese like ? OR simplified_portuguese like ? OR english like ?";

                // Two or three arguments here, matching the placeholder counts of the filters
                // above.
                if(searchOnTranslation) {
                    adjustedSelectionArgs = new String[] {"%"+searchTerm+"%", "%"+searchTerm+"%", "%"+searchTerm+"%"};
                }
                else {
                    adjustedSelectionArgs = new String[] {"%"+searchTerm+"%", "%"+searchTerm+"%"};
                }
            }
			
			Cursor cursor = null;
			try {
				// Groups by verb._id, orders by simplified_portuguese and caps the result at 100
				// rows; the builder was already set to DISTINCT.
				cursor = queryBuilder.query(database.getReadableDatabase(),
					projections, 
					whereClause, 
					adjustedSelectionArgs, 
					"verb._id",
					null, 
					"simplified_portuguese", 
					"100");
			}
			catch(Exception e) {
			    String projectionString = "";
			    if(projection != null) {
			        StringBuilder sb = new StringBuilder();
			        for(String i : projection) {
			            sb.append(i);
			            sb.append(",");
                    }
                    projectionString = sb.toString();
                }
                String selectionArgsString = "";
                if(selectionArgs != null) {
                    StringBuilder sb = new StringBuilder();
                    for(String i : selectionArgs) {
                        sb.append(i);
                        sb.append(",");
                    }
                    selectionArgsString = sb.toString();
                }
				// These lines record the arguments the caller passed, not the where clause and
				// arguments actually built above.
				crashlytics.log("Projection: "+projectionString);
				crashlytics.log("Selection: "+selection);
				crashlytics.log("Selection args: "+selectionArgsString);
				crashlytics.log("Sort order: "+sortOrder);
				crashlytics.log("Uri: "+(uri == null ? "" : uri.toString()));
				crashlytics.recordException(e);
				return null;
			}
			
			// search_verbs callers get the database cursor directly: the fixed columns plus
			// favourite_available, with no notification URI set.
			if(searchType == VERB_SEARCH_VERBS) {
				return cursor;
			}
			else {
				// The columns follow the SearchManager suggestion layout, so the search UI can
				// show two icons and two text lines and pass the intent data on when a row is
				// chosen.
				MatrixCursor adjustedCursor = new MatrixCursor(new String[] { 
						"_id",
						SearchManager.SUGGEST_COLUMN_ICON_1,
						SearchManager.SUGGEST_COLUMN_ICON_2,
						SearchManager.SUGGEST_COLUMN_TEXT_1,
						SearchManager.SUGGEST_COLUMN_TEXT_2,
						SearchManager.SUGGEST_COLUMN_INTENT_DATA});
				// On an empty result moveToFirst leaves isAfterLast true, so the loop is skipped
				// and an empty suggestion cursor is returned.
				cursor.moveToFirst();
				while(!cursor.isAfterLast()) {
					int idIndex = cursor.getColumnIndex("_id");
					int portugueseIndex = cursor.getColumnIndex("portuguese");
					int englishIndex = cursor.getColumnIndex("english");
					int dutchIndex = cursor.getColumnIndex("dutch");
					int frenchIndex = cursor.getColumnIndex("french");
					int germanIndex = cursor.getColumnIndex("german");
					int italianIndex = cursor.getColumnIndex("italian");
					int spanishIndex = cursor.getColumnIndex("spanish");
                    int voiceAvailableIndex = cursor.getColumnIndexOrThrow("voice_available");
                    int favouriteAvailableIndex = cursor.getColumnIndexOrThrow("favourite_available");

                    // A row missing any language column is skipped. moveToNext has to run before
                    // continue, or the loop would test the same row forever.
                    if(portugueseIndex == -1 || idIndex == -1
							|| englishIndex == -1 || spanishIndex == -1
							|| dutchIndex == -1 || frenchIndex == -1
							|| germanIndex == -1 || italianIndex == -1) {
						cursor.moveToNext();
						continue;
					}

					Integer verbId = cursor.getInt(idIndex);
					// translation starts out holding the French value, so the French branches
					// below leave it unchanged.
					String translation = cursor.getString(frenchIndex);
					String english = cursor.getString(englishIndex);
					String german = cursor.getString(germanIndex);
					String italian = cursor.getString(italianIndex);
					String spanish = cursor.getString(spanishIndex);
					String portuguese = cursor.getString(portugueseIndex);
					String dutch = cursor.getString(dutchIndex);
                    // Only an exact 1 counts as voice available.
                    boolean voiceAvailable = cursor.getInt(voiceAvailableIndex) == 1;
                    // The left join leaves favourite_available NULL for verbs without a favourite
                    // row; any favourite id of 1 or more marks the verb as a favourite.
                    boolean favouriteAvailable = cursor.getInt(favouriteAvailableIndex) >= 1;

                    // English by default.
                    if ("en".equals(langAbbr))
                        translation = english;
                    else if("fr".equals(langAbbr))
                        translation = translation;
                    else if("de".equals(langAbbr))
                        translation = german;
                    // Spanish
                    else if("es".equals(langAbbr))
                        translation = spanish;
                    else if("pt".equals(langAbbr))
                        translation = portuguese;
                    // Italian
                    else if("it".equals(langAbbr))
                        translation = italian;
                    // Dutch
                    else if("nl".equals(langAbbr))
                        translation = dutch;
                    // Otherwise use the default language.
                    else if (Locale.getDefault().getLanguage().toLowerCase(Locale.getDefault()).startsWith("es"))
                        translation = spanish;
                    else if (Locale.getDefault().getLanguage().toLowerCase(Locale.getDefault()).startsWith("nl"))
                        translation = dutch;
                    else if (Locale.getDefault().getLanguage().toLowerCase(Locale.getDefault()).startsWith("it"))
                        translation = italian;
                    else if (Locale.getDefault().getLanguage().toLowerCase(Locale.getDefault()).startsWith("fr"))
                        translation = translation;
                    else if (Locale.getDefault().getLanguage().toLowerCase(Locale.getDefault()).startsWith("de"))
                        translation = german;
                    else if (Locale.getDefault().getLanguage().toLowerCase(Locale.getDefault()).startsWith("pt"))
                        translation = portuguese;
                    else
                        translation = english;

					// Build the suggestion row.
					String dataString = String.format("data://lookup?language=%s&localised=%s&id=%s&favourite=%d",
                            portuguese, translation, verbId.toString(), favouriteAvailable ? 1 : 0);
					adjustedCursor.addRow(
							new Object[] { 
									verbId,
                                    // The audio icon is currently never shown.
                                    voiceAvailable & false ? R.mipmap.ic_audio_white : R.mipmap.blank,
                                    favouriteAvailable ? R.mipmap.ic_favorite_white_24dp : R.mipmap.blank,
									portuguese, 
									translation, 
									dataString });
					cursor.moveToNext();
				}
				// The rows are copied, so the database cursor is done with.
				cursor.close();
				return adjustedCursor;
			}
		}
		else {
			// Non-search URIs pass the caller's selection, selectionArgs and sort order straight
			// to the builder.
			SQLiteQueryBuilder queryBuilder = new SQLiteQueryBuilder();
			String[] adjustedProjections = projection;
			switch(uriType) {
				// Entries are rewritten inside the caller's own projection array, so the caller
				// sees the qualified names afterwards.
				case VERB_ID:
					//Reformat the projections so the SQL builder does not get confused.
					for(int i = 0; i < projection.length; i++) {
						String projectionValue = projection[i];
						if("pronoun".equals(projectionValue))
							projection[i] = "pronoun.pronoun";
						else if("_id".equals(projectionValue)) {
							projection[i] = "conjugation._id";
						}
					}
					queryBuilder.setTables("conjugation LEFT OUTER JOIN pronoun ON conjugation.pronounid=pronoun._id");
					// The "#" pattern guarantees a numeric last segment, so verbs/42 yields the
					// condition that Constants.CONJ_VERB_ID equals 42. SQLiteQueryBuilder ANDs
					// this with any caller selection.
					queryBuilder.appendWhere(String.format("%s = %s", Constants.CONJ_VERB_ID, uri.getLastPathSegment()));
					break;
				case VERB_FAVOURITES:
                    //Add an additional projection so the cursor is consistent
                    adjustedProjections = projection == null ? new String[1] : Arrays.copyOf(projection, projection.length + 1);
                    // Every row here has a favourite, so a constant 1 fills the column that other
                    // verb listings get from the favourite join.
                    adjustedProjections[adjustedProjections.length-1] = "1 as 'favourite_available'";
					// The join condition goes in the where clause, and the caller's selection is
					// joined to it with AND.
					queryBuilder.setTables("favourite, verb");
					queryBuilder.appendWhere("favourite.verbid = verb._id");
					break;
				case VERB_SECTION_INDEXES:
					// The caller's projection, selection and sort order are applied to this table
					// unchanged.
					queryBuilder.setTables("verb_section_indexes");
					break;
                case VERB_HISTORY:
                    adjustedProjections = addFavouriteToProjections(projection);
                    // The INNER JOIN keeps only history rows that have a matching verb, and the
                    // LEFT OUTER JOIN leaves favourite_available NULL for verbs that are not
                    // favourites.
                    queryBuilder.setTables("history INNER JOIN verb ON history.verbid = verb._id" +
                            " LEFT OUTER JOIN favourite ON history.verbid = favourite.verbid");
                    break;
                // Reached by VERBS and also by any URI that matched nothing.
                default:
                    adjustedProjections = addFavouriteToProjections(projection);
                    queryBuilder.setTables("verb LEFT OUTER JOIN favourite ON verb._id = favourite.verbid");
			}

			try {
				// Opens the database again if onCreate failed or the readable handle is gone; an
				// IOException from this lands in the catch below.
				if (this.database == null) {
					crashlytics.log("Database is null");
					initDatabase();
				} else if (database.getReadableDatabase() == null) {
					crashlytics.log("Readable is null");
					initDatabase();
				}
				SQLiteDatabase db = database.getReadableDatabase();
				Cursor cursor = queryBuilder.query(db, adjustedProjections, selection, selectionArgs, null, null, sortOrder);
				// Registering the request URI lets notifyChange calls from insert and delete on
				// these URIs signal the cursor that its data changed.
				cursor.setNotificationUri(getContext().getContentResolver(), uri);
				return cursor;
			}
			catch(Exception e) {
				String projectionString = "";
				if(adjustedProjections != null) {
					StringBuilder sb = new StringBuilder();
					for(String i : adjustedProjections) {
						sb.append(i);
						sb.append(",");
					}
					projectionString = sb.toString();
				}
				String selectionArgsString = "";
				if(selectionArgs != null) {
					StringBuilder sb = new StringBuilder();
					for(String i : selectionArgs) {
						sb.append(i);
						sb.append(",");
					}
					selectionArgsString = sb.toString();
				}
				crashlytics.log("Projection: "+projectionString);
				crashlytics.log("Selection: "+selection);
				crashlytics.log("Selection args: "+selectionArgsString);
				crashlytics.log("Sort order: "+sortOrder);
                crashlytics.log("Uri: "+(uri == null ? "" : uri.toString()));
				crashlytics.recordException(e);
				return null;
			}
		}
	}
 
	/**
	 * Only history and favourite rows can be deleted, filtered by the caller's selection; as with
	 * SQLiteDatabase.delete, a null selection removes every row. Observers are notified even when
	 * nothing was removed.
	 */
	@Override
	public int delete(Uri uri, String selection, String[] selectionArgs) {
	    int rowsDeleted = 0;
		switch (sURIMatcher.match(uri)) {
            case VERB_HISTORY:
                rowsDeleted = database.getWritableDatabase().delete("history", selection, selectionArgs);
                break;
            case VERB_FAVOURITES:
                rowsDeleted = database.getWritableDatabase().delete("favourite", selection, selectionArgs);
                break;
            default:
                throw new IllegalArgumentException("Unknown URI " + uri);
        }
        getContext().getContentResolver().notifyChange(uri, null);
        return rowsDeleted;
	}
 
	/**
	 * Returns a dir type for list URIs and an item type for a single verb id; an unmatched URI
	 * yields null.
	 */
	@Override
	public String getType(Uri uri) {
		String type = null;
		
		switch (sURIMatcher.match(uri)) {
			case VERB_SEARCH_VERBS:
				type = String.format("vnd.android.cursor.dir/%s.verbsearch", BuildConfig.APPLICATION_ID);
				break;
			case VERB_SEARCH:
				type = String.format("vnd.android.cursor.dir/%s.search", BuildConfig.APPLICATION_ID);
				break;
			case VERB_ID:
				type = String.format("vnd.android.cursor.item/%s.verbs", BuildConfig.APPLICATION_ID);
				break;
			case VERBS:
				type = String.format("vnd.android.cursor.dir/%s.verbs", BuildConfig.APPLICATION_ID);
				break;
			case VERB_SECTION_INDEXES:
				type = String.format("vnd.android.cursor.dir/%s.sectionindexes", BuildConfig.APPLICATION_ID);
				break;
			case VERB_FAVOURITES:
				type = String.format("vnd.android.cursor.dir/%s.favourites", BuildConfig.APPLICATION_ID);
				break;
            case VERB_HISTORY:
                type = String.format("vnd.android.cursor.dir/%s.history", BuildConfig.APPLICATION_ID);
                break;
			default:
		}
		return type;
	}
 
	/**
	 * SQLiteDatabase.insert returns -1 on failure, which the > 0 check turns into a null result
	 * with no notification. On success the returned URI is the table URI with the new row id
	 * appended, for example .../verbs/favourites/7.
	 */
	@Override
	public Uri insert(Uri uri, ContentValues values) {
        long insertedId;
        switch (sURIMatcher.match(uri)) {
            case VERB_FAVOURITES:
                insertedId = database.getWritableDatabase().insert("favourite", "", values);
                if(insertedId > 0) {
                    Uri insertedUri = ContentUris.withAppendedId(FAVOURITES_URI, insertedId);
                    getContext().getContentResolver().notifyChange(insertedUri, null);
                    return insertedUri;
                }
                return null;
            case VERB_HISTORY:
                insertedId = database.getWritableDatabase().insert("history", "", values);
                if(insertedId > 0) {
                    Uri insertedUri = ContentUris.withAppendedId(HISTORY_URI, insertedId);
                    getContext().getContentResolver().notifyChange(insertedUri, null);
                    return insertedUri;
                }
                return null;
		default:
		        throw new IllegalArgumentException("Unknown URI " + uri);
		}
	}
 
	/**
	 * No URI supports updates: every call changes nothing and reports 0 rows.
	 */
	@Override
	public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
		return 0;
	}

}
