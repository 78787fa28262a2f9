/*
 * Shows a list of verbs from the app's content provider, with an optional banner ad and a
 * fast-scroll section index. Two loaders run side by side. One fills the cursor adapter with verb
 * rows sorted on a language column chosen from the app language and the preferences. The other
 * fills the parallel sectionKeys and sectionPositions lists that the adapter's SectionIndexer
 * reads. A content observer on the verbs URI reloads the verb rows when the data changes, a
 * pending selectedIndex is applied once rows arrive, and row clicks go to the host activity when
 * it implements OnVerbSelectedListener.
 */
package verbs.itipton.com.verbconjugationsandroid.fragments;

import android.content.Context;
import android.content.SharedPreferences;
import android.database.ContentObserver;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.os.Debug;
import android.os.Handler;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.SectionIndexer;
import android.widget.TextView;

import androidx.cursoradapter.widget.SimpleCursorAdapter;
import androidx.loader.app.LoaderManager;
import androidx.loader.content.CursorLoader;
import androidx.loader.content.Loader;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.LoadAdError;

import java.util.ArrayList;
import java.util.Locale;

import verbs.itipton.com.verbconjugationsandroid.Constants;
import verbs.itipton.com.verbconjugationsandroid.R;
import verbs.itipton.com.verbconjugationsandroid.VerbContentProvider;
import verbs.itipton.com.verbconjugationsandroid.utils.AppUtils;

public class VerbListFragment extends BaseVerbListFragment implements LoaderManager.LoaderCallbacks<Cursor> {
    /**
     * Loader ids; onLoadFinished and onLoaderReset branch on them to tell verb rows apart from
     * section rows.
     */
    private static final int URL_LOADER_VERBS = 0;
    private static final int URL_LOADER_SECTIONS = 1;

    private ListView listView;

    // This is the Adapter being used to display the list's data.
    private SimpleCursorAdapter mAdapter;
    private OnVerbSelectedListener listener;
    /**
     * Section labels and their starting list positions, kept index-aligned: both lists are filled
     * together from the section cursor and cleared together.
     */
    private ArrayList<String> sectionKeys = new ArrayList<String>();
    private ArrayList<Integer> sectionPositions = new ArrayList<Integer>();
    private VerbListContentObserver contentObserver;
    /**
     * Null means no selection is pending; onLoadFinished applies a pending one once and then
     * resets it to null.
     */
    private Integer selectedIndex; // Used to set the selected item when the list is loaded

    private AdView adView;
    /**
     * Set by the ad listener; onResume requests a new ad only while this is false, so a banner
     * that has loaded is not requested again on every resume.
     */
    private boolean isAdLoaded = false;

    @Override
    public View onCreateView(LayoutInflater inflator, ViewGroup viewGroup, Bundle savedInstanceState) {
        final View fragmentView = inflator.inflate(R.layout.generic_list_fragment, null);

        final FrameLayout adViewContainer = fragmentView.findViewById(R.id.ad_view_container);

        AdSize adSize;
        // When ads are off, adView stays null and each lifecycle method below skips its ad work.
        if (!AppUtils.shouldShowAds(getActivity())) {
            adViewContainer.setVisibility(View.GONE);
        } else {
            adViewContainer.setVisibility(View.VISIBLE);
            adView = new AdView(getActivity());
            // A new banner has loaded nothing yet, whatever the last view's banner did.
            isAdLoaded = false;
            // The ad size and the ad unit are both set before the banner is added, and the first
            // load request waits for onResume.
            adSize = AppUtils.getAdSize(getActivity());
            adView.setAdSize(adSize);
            adView.setAdListener(new AdListener() {
                @Override
                public void onAdFailedToLoad(LoadAdError loadAdError) {
                    super.onAdFailedToLoad(loadAdError);
                    isAdLoaded = false;
                }

                @Override
                public void onAdLoaded() {
                    super.onAdLoaded();
                    isAdLoaded = true;
                }
            });

            // Use the public test ad unit while debugging.
            if (Debug.isDebuggerConnected()) {
                adView.setAdUnitId("ca-app-pub-3940256099942544/6300978111");
            } else {
                adView.setAdUnitId(getString(R.string.banner_ad_unit_id));
            }

            // Attach the ad to the view hierarchy.
            adViewContainer.addView(adView);
        }

        // Created with no cursor; rows appear only when the verb loader delivers one to
        // onLoadFinished.
        mAdapter = new VerbListFragmentAdapter(
                getActivity(),
                R.layout.item_verblist,
                null,
                getViewFromColumns(),
                getBindToColumns(),
                0
        );

        listView = fragmentView.findViewById(android.R.id.list);
        // Fast scroll stays off until the section loader has delivered section data.
        listView.setFastScrollEnabled(false);
        listView.setFastScrollAlwaysVisible(false);
        listView.setAdapter(mAdapter);

        contentObserver = new VerbListContentObserver(new Handler());
        // Each view registers its own observer here, and onDestroyView removes it.
        getContext().getContentResolver().registerContentObserver(VerbContentProvider.VERBS_URI, false, contentObserver);

        // The launching intent's extras are passed as loader args, though onCreateLoader does not
        // read them; initLoader reuses a loader that survived a configuration change and hands
        // back its existing cursor instead of querying again.
        Bundle args = getActivity().getIntent().getExtras();

        // Initialize the loader.
        getLoaderManager().initLoader(URL_LOADER_VERBS, args, this);
        getLoaderManager().initLoader(URL_LOADER_SECTIONS, args, this);

        // If we are in landscape mode, make sure we show selection on the items
        if (AppUtils.isLandscape(getActivity())) {
            setSelectable(true);
        } else {
            setSelectable(false);
        }

        return fragmentView;
    }

    @Override
    public void onPause() {
        if (adView != null) {
            adView.pause();
        }
        super.onPause();
    }

    @Override
    public void onResume() {
        super.onResume();

        if (adView != null) {
            if (!isAdLoaded) {
                AdRequest adRequest = new AdRequest.Builder().build();
                adView.loadAd(adRequest);
            }

            adView.resume();
        }
    }

    public void onDestroyView() {
        super.onDestroyView();
        getContext().getContentResolver().unregisterContentObserver(contentObserver);
        // The banner was made with this view.
        if (adView != null) {
            adView.destroy();
        }
    }

    public void refreshList() {
        Bundle args = getActivity().getIntent().getExtras();

        // restartLoader discards the current data and queries again, so changed sort preferences
        // take effect, whereas initLoader would only return the old cursor.
        getLoaderManager().restartLoader(URL_LOADER_VERBS, args, this);
        getLoaderManager().restartLoader(URL_LOADER_SECTIONS, args, this);
    }

    public void setSelectable(boolean isSelectable) {
        if (isSelectable) {
            listView.setChoiceMode(ListView.CHOICE_MODE_SINGLE);
        } else {
            // Clearing first removes any row left checked from single-choice mode.
            listView.clearChoices();
            listView.setChoiceMode(ListView.CHOICE_MODE_NONE);
        }
    }

    public void onStart() {
        super.onStart();
    }

    public void onAttach(Context context) {
        super.onAttach(context);
        if (context instanceof OnVerbSelectedListener) {
            listener = (OnVerbSelectedListener) context;
        }
    }

    @Override
    public void onListItemClick(ListView l, View v, int position, long id) {
        // Without a listener the click is logged and dropped.
        if (listener == null) {
            Log.i("TLC", "Cannot select verb. No verb selection listener set.");
            return;
        }

        // The same preferences file that Settings writes and IndexFragment reads.
        SharedPreferences pref = getActivity().getSharedPreferences(AppUtils.getPreferencesKey(getActivity()), Context.MODE_PRIVATE);
        boolean sortByLanguageOnLanguage = pref.getBoolean("sort_by_lang", true);

        // The main and translation views swap places depending on the sort setting.
        String verbMain;
        String verbTranslation;

        // The verb text is read from the clicked row's views, not from the cursor.
        TextView mainView = v.findViewById(R.id.main);
        TextView translationView = v.findViewById(R.id.translation);

        if (sortByLanguageOnLanguage) {
            verbMain = mainView.getText().toString();
            verbTranslation = translationView.getText().toString();
        } else {
            verbMain = translationView.getText().toString();
            verbTranslation = mainView.getText().toString();
        }

        ImageView favourite = v.findViewById(R.id.verb_favourite);
        // The favourite state is read back from the row's icon visibility, which bindView set from
        // the favourite_available column.
        boolean isFavourite = (favourite.getVisibility() == View.VISIBLE);

        listener.onVerbSelected(position, id, verbMain, verbTranslation, isFavourite);
    }

    /**
     * Builds a query for either the section index or the verb rows, depending on the loader id;
     * any other id yields null.
     */
    public Loader<Cursor> onCreateLoader(int id, Bundle args) {
        Uri baseUri;
        String[] projection;

        if (id == URL_LOADER_SECTIONS) {
            // The authority is the package name followed by ".VerbContentProvider", so it follows
            // the application id.
            baseUri = Uri.parse("content://" + String.format("%s.VerbContentProvider", getActivity().getPackageName()) + "/verbs/sections");
            projection = new String[]{"section", "position"};

            SharedPreferences pref = getActivity().getSharedPreferences(AppUtils.getPreferencesKey(getActivity()), Context.MODE_PRIVATE);
            boolean sortByLanguageOnLanguage = pref.getBoolean("sort_by_lang", true);
            // The empty default matches none of the codes below, so the device locale decides.
            String translationLang = pref.getString("translation_language", "");

            // Check which language we need to use to sort on.
            String languageCode = getSectionIndexField();

            // When not sorting on the app's language, use the translation language, or else the device language.
            if (!sortByLanguageOnLanguage) {
                if ("en".equals(translationLang)) {
                    languageCode = "en";
                } else if ("fr".equals(translationLang)) {
                    languageCode = "fr";
                } else if ("de".equals(translationLang)) {
                    languageCode = "de";
                } else if ("es".equals(translationLang)) {
                    languageCode = "es";
                } else if ("pt".equals(translationLang)) {
                    languageCode = "pt";
                } else if ("it".equals(translationLang)) {
                    languageCode = "it";
                } else if ("nl".equals(translationLang)) {
                    languageCode = "nl";
                } else if (Locale.getDefault().getLanguage().toLowerCase(Locale.getDefault()).startsWith("es")) {
                    languageCode = "es";
                } else if (Locale.getDefault().getLanguage().toLowerCase(Locale.getDefault()).startsWith("it")) {
                    languageCode = "it";
                } else if (Locale.getDefault().getLanguage().toLowerCase(Locale.getDefault()).startsWith("pt")) {
                    languageCode = "pt";
                } else if (Locale.getDefault().getLanguage().toLowerCase(Locale.getDefault()).startsWith("fr")) {
                    languageCode = "fr";
                } else if (Locale.getDefault().getLanguage().toLowerCase(Locale.getDefault()).startsWith("nl")) {
                    languageCode = "nl";
                } else if (Locale.getDefault().getLanguage().toLowerCase(Locale.getDefault()).startsWith("en")) {
                    languageCode = "en";
                }
            }

            // Emptied now so the index stops offering the previous sections while the new query
            // runs.
            sectionKeys.clear();
            sectionPositions.clear();

            // Sections are filtered to one lang_code and ordered by start position, and
            // getSectionForPosition depends on that ascending order when it scans.
            CursorLoader loader = new CursorLoader(
                    getActivity(),
                    baseUri,
                    projection,
                    "lang_code = ?",
                    new String[]{languageCode},
                    "position");
            
            return loader;
        } else if (id == URL_LOADER_VERBS) {
            // Putting "distinct" before the table-qualified id makes the query SELECT DISTINCT
            // over the whole projection.
            String idClause = String.format("%s.%s", Constants.VERB_TABLE_NAME, Constants._ID);
            String idProjection = String.format("distinct %s", idClause);

            // Define a projection that specifies which columns from the database
            // you will actually use after this query.
            if (AppUtils.isEnglish(getActivity())) {
                // The app language's column comes first after the id; only the German projection
                // also carries a turkish column.
                projection = new String[]{idProjection, "english", "italian", "portuguese", "german", "spanish", "french", "dutch", "voice_available"};
            } else if (AppUtils.isSpanish(getActivity())) {
                projection = new String[]{idProjection, "spanish", "english", "portuguese", "german", "french", "italian", "dutch", "voice_available"};
            } else if (AppUtils.isGerman(getActivity())) {
                projection = new String[]{idProjection, "german", "english", "portuguese", "spanish", "french", "italian", "dutch", "turkish", "voice_available"};
            } else if (AppUtils.isItalian(getActivity())) {
                projection = new String[]{idProjection, "italian", "english", "portuguese", "german", "spanish", "french", "dutch", "voice_available"};
            } else if (AppUtils.isPortuguese(getActivity())) {
                projection = new String[]{idProjection, "portuguese", "english", "spanish", "german", "french", "italian", "dutch", "voice_available"};
            } else if (AppUtils.isFrench(getActivity())) {
                projection = new String[]{idProjection, "french", "english", "portuguese", "german", "spanish", "italian", "dutch", "voice_available"};
            } else {
                // A null projection asks the provider for all of its columns.
                projection = null;
            }

            String sortBy = getLanguageField();
            String sortByDefaultLanguage = getSimplifiedLanguageField();

            baseUri = Uri.parse("content://" + String.format("%s.VerbContentProvider", getActivity().getPackageName()) + "/verbs");

            SharedPreferences pref = getActivity().getSharedPreferences(AppUtils.getPreferencesKey(getActivity()), Context.MODE_PRIVATE);
            boolean sortByLanguageOnLanguage = pref.getBoolean("sort_by_lang", true);
            String translationLang = pref.getString("translation_language", "");

            // When not sorting on the app's language, sort on the translation language, or else the device language.
            String sortOrder = sortByDefaultLanguage;
            // Worked case: sort_by_lang false, no translation language set and a French device
            // give "simplified_french".
            if (!sortByLanguageOnLanguage) {
                if ("en".equals(translationLang)) {
                    sortOrder = "english";
                } else if ("fr".equals(translationLang)) {
                    sortOrder = "simplified_french";
                } else if ("de".equals(translationLang)) {
                    sortOrder = "simplified_german";
                } else if ("es".equals(translationLang)) {
                    sortOrder = "simplified_spanish";
                } else if ("pt".equals(translationLang)) {
                    sortOrder = "simplified_portuguese";
                } else if ("it".equals(translationLang)) {
                    sortOrder = "simplified_italian";
                } else if ("nl".equals(translationLang)) {
                    sortOrder = "dutch";
                } else if (Locale.getDefault().getLanguage().toLowerCase(Locale.getDefault()).startsWith("es")) {
                    sortOrder = "simplified_spanish";
                } else if (Locale.getDefault().getLanguage().toLowerCase(Locale.getDefault()).startsWith("it")) {
                    sortOrder = "simplified_italian";
                } else if (Locale.getDefault().getLanguage().toLowerCase(Locale.getDefault()).startsWith("pt")) {
                    sortOrder = "simplified_portuguese";
                } else if (Locale.getDefault().getLanguage().toLowerCase(Locale.getDefault()).startsWith("fr")) {
                    sortOrder = "simplified_french";
                } else if (Locale.getDefault().getLanguage().toLowerCase(Locale.getDefault()).startsWith("nl")) {
                    sortOrder = "simplified_dutch";
                } else if (Locale.getDefault().getLanguage().toLowerCase(Locale.getDefault()).startsWith("en")) {
                    sortOrder = "english";
                } else {
                    // Unlike the section query, an unmatched locale here falls back to
                    // getLanguageField, not to the simplified app-language column.
                    sortOrder = sortBy;
                }
            }

            // There is no selection, so every verb row is returned; only the sort order varies.
            return new CursorLoader(getActivity(),
                    baseUri,
                    projection,
                    null,
                    null,
                    sortOrder);
        }

        return null;
    }

    public void onLoadFinished(Loader<Cursor> loader, Cursor data) {
        if (loader.getId() == URL_LOADER_VERBS) {
            // Swap the new cursor in.
            mAdapter.changeCursorAndColumns(data, getViewFromColumns(), getBindToColumns());

            mAdapter.notifyDataSetChanged();
            mAdapter.notifyDataSetInvalidated();

            // A pending selection can only be applied once rows exist, which is why it waits for
            // this point.
            if (selectedIndex != null) {
                listView.setSelection(selectedIndex);
                // A negative index unchecks instead of checking.
                if (selectedIndex.intValue() < 0) {
                    listView.setItemChecked(selectedIndex, false);
                } else {
                    listView.setItemChecked(selectedIndex, true);
                }
                selectedIndex = null;
            }
        } else if (loader.getId() == URL_LOADER_SECTIONS) {
            // Both lists are rebuilt in step so that each key's index matches its start position.
            sectionPositions.clear();
            sectionKeys.clear();

            // A null cursor leaves both lists empty and fast scroll unchanged.
            if (data != null) {
                try {
                    String key;
                    int position;

                    // Rows come in ascending position order because of the loader's sort, so
                    // sectionPositions ends up sorted.
                    while (data.moveToNext()) {
                        key = data.getString(data.getColumnIndexOrThrow("section"));
                        position = data.getInt(data.getColumnIndexOrThrow("position"));

                        sectionKeys.add(key);
                        sectionPositions.add(position);
                    }

                    // Fast scroll turns on whenever a cursor arrives, even one with no rows.
                    if (listView != null) {
                        listView.setFastScrollEnabled(true);
                        listView.setFastScrollAlwaysVisible(true);
                    }
                } finally {
                    // The loader owns the section cursor and hands the same one back when the
                    // view is made again (after a rotation), so it is rewound here, not closed.
                    data.moveToPosition(-1);
                }
            }
        }
    }

    /**
     * Any loader id other than the verb loader is treated as the section loader.
     */
    public void onLoaderReset(Loader<Cursor> loader) {
        // This is called when the last Cursor provided to onLoadFinished()
        // above is about to be closed.  We need to make sure we are no
        // longer using it.
        if (loader.getId() == URL_LOADER_VERBS) {
            mAdapter.changeCursor(null);
        } else {
            sectionPositions.clear();
            sectionKeys.clear();
        }
    }

    /**
     * Maps the app language to the two-letter lang_code used for sections, or null when none of
     * the checks match.
     */
    private String getSectionIndexField() {
        if (AppUtils.isEnglish(getActivity())) {
            return "en";
        } else if (AppUtils.isSpanish(getActivity())) {
            return "es";
        } else if (AppUtils.isGerman(getActivity())) {
            return "de";
        } else if (AppUtils.isItalian(getActivity())) {
            return "it";
        } else if (AppUtils.isPortuguese(getActivity())) {
            return "pt";
        } else if (AppUtils.isFrench(getActivity())) {
            return "fr";
        } else {
            return null;
        }
    }

    /**
     * Binds verb rows and serves the section index from the outer fragment's lists, so it reflects
     * whatever the section loader last delivered.
     */
    public class VerbListFragmentAdapter extends SimpleCursorAdapter implements SectionIndexer {

        public VerbListFragmentAdapter(Context context, int id, Cursor cursor, String[] from, int[] to, int flags) {
            super(context, id, cursor, from, to, flags);
        }

        @Override
        public void bindView(View v, Context context, Cursor c) {
            super.bindView(v, context, c);

            ImageView favouriteView = v.findViewById(R.id.verb_favourite);
            TextView favouriteSpacerView = v.findViewById(R.id.verb_nofavourite_spacer);

            // Hide the verb favourite image if the verb is not a favourite.
            boolean isFavourite = c.getInt(c.getColumnIndexOrThrow("favourite_available")) < 1 ? false : true;
            // Each row shows exactly one of the favourite icon and the spacer view.
            if (isFavourite) {
                favouriteView.setVisibility(View.VISIBLE);
                favouriteSpacerView.setVisibility(View.GONE);
            } else {
                favouriteView.setVisibility(View.GONE);
                favouriteSpacerView.setVisibility(View.VISIBLE);
            }
        }

        @Override
        public Object[] getSections() {
            // An empty array tells the fast scroller there are no sections.
            if (sectionKeys.isEmpty()) {
                return new String[0];
            }

            String[] result = new String[sectionKeys.size()];
            result = sectionKeys.toArray(result);

            return result;
        }

        @Override
        public int getPositionForSection(int sectionIndex) {
            if (sectionPositions.isEmpty()) {
                return 0;
            }
            // Indexes directly, since sectionIndex comes from getSections, which is as long as
            // sectionPositions.
            return sectionPositions.get(sectionIndex);
        }

        @Override
        public int getSectionForPosition(int position) {
            if (sectionKeys.isEmpty()) {
                return 0;
            }
            // Returns the section just before the first one that starts beyond position; with
            // starts [0, 12, 30] and position 15 the loop stops at i = 2 (30 > 15) and returns 1.
            for (int i = 0; i < sectionPositions.size(); i++) {
                if (position < sectionPositions.get(i)) {
                    return i - 1;
                }
            }
            // Positions past the start of the last section belong to the last section.
            return sectionPositions.size() - 1;
        }
    }

    public void setSelectedItemIndex(int index) {
        // Stored rather than applied at once because the list may have no rows yet; onLoadFinished
        // applies it.
        selectedIndex = Integer.valueOf(index);
    }

    public class VerbListContentObserver extends ContentObserver {
        public VerbListContentObserver(Handler handler) {
            super(handler);
        }

        @Override
        public boolean deliverSelfNotifications() {
            // Notifications this observer's own process caused are delivered too, so local edits
            // also reload the list.
            return true;
        }

        @Override
        public void onChange(boolean selfChange) {
            super.onChange(selfChange);

            // Once the fragment is no longer added, the change is ignored and the loader manager
            // is left alone.
            if (!VerbListFragment.this.isAdded()) {
                return;
            }

            Loader<Cursor> loader = getLoaderManager().getLoader(URL_LOADER_VERBS);

            // A reset loader has dropped its data and needs a restart; otherwise initLoader keeps
            // the existing CursorLoader, which reloads by itself when its cursor reports a change.
            if (loader != null && loader.isReset()) {
                getLoaderManager().restartLoader(URL_LOADER_VERBS, null, VerbListFragment.this);
            } else {
                getLoaderManager().initLoader(URL_LOADER_VERBS, null, VerbListFragment.this);
            }
        }
    }

    /**
     * Implemented by the host activity and picked up in onAttach; the boolean reflects whether the
     * tapped row showed its favourite icon.
     */
    public interface OnVerbSelectedListener {
        void onVerbSelected(int index, long id, String mainVerb, String translationVerb, boolean isVerbInFavourites);
    }
}
