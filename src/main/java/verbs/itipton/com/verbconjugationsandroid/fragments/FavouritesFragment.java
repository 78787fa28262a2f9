/*
 * Shows the user's favourite verbs in a list, optionally under a banner ad, and opens a verb's
 * page when a row is tapped. onCreateView builds the ad view, the adapter and the list, registers
 * a content observer on the favourites URI and starts loader 0. onCreateLoader queries the
 * favourites content URI with a projection and sort order chosen from the language settings, and
 * onLoadFinished swaps the resulting cursor into the adapter. The observer drives the loader again
 * when the favourites data changes, and onDestroyView unregisters it and destroys the banner.
 * isAdLoaded is written by the ad listener and read in onResume to decide whether to send a new ad
 * request.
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
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ListView;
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

import java.util.Locale;

import verbs.itipton.com.verbconjugationsandroid.Constants;
import verbs.itipton.com.verbconjugationsandroid.R;
import verbs.itipton.com.verbconjugationsandroid.VerbContentProvider;
import verbs.itipton.com.verbconjugationsandroid.utils.AppUtils;
import verbs.itipton.com.verbconjugationsandroid.utils.IntentUtils;

public class FavouritesFragment extends BaseVerbListFragment
        implements LoaderManager.LoaderCallbacks<Cursor> {
    /**
     * Reacts to change notifications on the favourites URI by driving the fragment's loader; as an
     * inner class it reaches the enclosing fragment's loader manager and its isAdded state.
     */
    public class FavouritesContentObserver extends ContentObserver  {
        public FavouritesContentObserver(Handler handler) {
            super(handler);
        }

        @Override
        public boolean deliverSelfNotifications() {
            // Returning true asks for notifications to be delivered even when the change came from
            // this observer itself.
            return true;
        }

        @Override
        public void onChange(boolean selfChange) {
            super.onChange(selfChange);

            // Notifications can arrive after the fragment has left its activity; the loader calls
            // below, and onCreateLoader's use of getActivity, need an attached host.
            if (!isAdded())
                return;

            Loader<Cursor> loader = getLoaderManager().getLoader(URL_LOADER_FAVOURITES);
            // When no loader exists yet, or the existing one is not in the reset state, initLoader
            // creates it or reconnects to it; only a loader that reports isReset() is rebuilt
            // through restartLoader.
            if (loader == null || !loader.isReset())
                getLoaderManager().initLoader(URL_LOADER_FAVOURITES, null, FavouritesFragment.this);
            else
                getLoaderManager().restartLoader(URL_LOADER_FAVOURITES, null, FavouritesFragment.this);
        }
    }

    /**
     * Row adapter for the favourites list: every row comes from the favourites query, so bindView
     * shows the favourite icon without reading any column.
     */
    public class FavouritesFragmentAdapter extends SimpleCursorAdapter {
        public FavouritesFragmentAdapter(Context context, int layout, Cursor c,
                                         String[] from, int[] to, int flags) {
            super(context, layout, c, from, to, flags);
        }

        @Override
        public void bindView(View view, Context context, Cursor cursor) {
            super.bindView(view, context, cursor);

            ImageView favouriteImageView = view.findViewById(R.id.verb_favourite);
            TextView nofavouriteTextView = view.findViewById(R.id.verb_nofavourite_spacer);

            // Both visibilities are set on every bind because row views are recycled; the spacer
            // is gone whenever the icon is shown.
            favouriteImageView.setVisibility(View.VISIBLE);
            nofavouriteTextView.setVisibility(View.GONE);
        }
    }

    /**
     * Id of the only loader this fragment uses; onCreateLoader, onLoadFinished and onLoaderReset
     * all check against it.
     */
    private static final int URL_LOADER_FAVOURITES = 0;

    /**
     * Created with no cursor in onCreateView; onLoadFinished supplies the cursor and onLoaderReset
     * clears it.
     */
    private SimpleCursorAdapter mAdapter;
    private ListView listView;
    private AdView adView;
    /**
     * Set by the ad listener; onResume sends a new ad request only while it is false, so an
     * already loaded banner is not requested again on every resume.
     */
    private boolean isAdLoaded = false;

    private FavouritesContentObserver contentObserver;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_favourites_list, null);

        FrameLayout adContainerView = rootView.findViewById(R.id.ad_view_container);
        // When ads are off the container is hidden and no AdView is created here.
        if (!AppUtils.shouldShowAds(getActivity())) {
            adContainerView.setVisibility(View.GONE);
        } else {
            adContainerView.setVisibility(View.VISIBLE);

            // Create a new ad view.
            adView = new AdView(getActivity());
            // A new banner has loaded nothing yet, whatever the last view's banner did.
            isAdLoaded = false;
            AdSize adSize = AppUtils.getAdSize(getActivity());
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

            // While a debugger is attached a fixed unit id is used instead of the one from string
            // resources.
            if (Debug.isDebuggerConnected())
                adView.setAdUnitId("ca-app-pub-3940256099942544/6300978111");
            else
                adView.setAdUnitId(getString(R.string.banner_ad_unit_id));

            adContainerView.addView(adView);
        }

        // Create an empty adapter we will use to display the loaded data.
        mAdapter = new FavouritesFragmentAdapter(getActivity(), R.layout.item_verblist, null,
                getViewFromColumns(), getBindToColumns(), 0);

        listView = rootView.findViewById(android.R.id.list);
        // Fast scrolling is turned off, including the always-visible scroll thumb.
        listView.setFastScrollEnabled(false);
        listView.setFastScrollAlwaysVisible(false);

        listView.setAdapter(mAdapter);

        // The hosting activity's intent extras are handed to the loader as its arguments; they are
        // null when the intent carries none.
        Bundle extras = getActivity().getIntent().getExtras();

        contentObserver = new FavouritesContentObserver(new Handler());
        // Passing true also reports changes on URIs below FAVOURITES_URI; the Handler is bound to
        // the thread running onCreateView, so onChange runs on that thread.
        getContext().getContentResolver().registerContentObserver(VerbContentProvider.FAVOURITES_URI, true, contentObserver);

        // initLoader reuses a loader with this id if one already exists and otherwise calls
        // onCreateLoader.
        getLoaderManager().initLoader(URL_LOADER_FAVOURITES, extras, this);

        // In landscape the list uses single choice so the tapped row stays checked; in portrait
        // any checked row is cleared.
        if (AppUtils.isLandscape(getActivity()))
            this.setSelectable(true);
        else
            this.setSelectable(false);

        return rootView;
    }

    @Override
    public void onPause() {
        // adView is null when ads are off; the banner is paused before the fragment's own pause.
        if (adView != null)
            adView.pause();

        super.onPause();
    }

    @Override
    public void onResume() {
        super.onResume();

        if (adView != null) {
            // A request goes out on each resume until the listener reports a loaded ad; a failed
            // load sets the flag back to false, so the next resume tries again.
            if (!isAdLoaded) {
                AdRequest adRequest = new AdRequest.Builder().build();
                adView.loadAd(adRequest);
            }

            adView.resume();
        }
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();

        // The observer is released with the view that registered it; a new one is registered when
        // the view is created again.
        getContext().getContentResolver().unregisterContentObserver(contentObserver);
        // The banner was made with this view.
        if (adView != null)
            adView.destroy();
    }

    @Override
    public void onListItemClick(ListView l, View v, int position, long id) {
        String headword;
        String translation;

        // sort_by_lang, true when unset, tells which of the row's two text views holds the
        // headword.
        boolean isHeadwordFirst = getActivity().getSharedPreferences(AppUtils.getPreferencesKey(getActivity()), Context.MODE_PRIVATE).getBoolean("sort_by_lang", true);

        TextView main = v.findViewById(R.id.main);
        TextView trans = v.findViewById(R.id.translation);

        // With sort_by_lang false the two texts are swapped: the headword is read from
        // R.id.translation and the translation from R.id.main.
        if (isHeadwordFirst) {
            headword = main.getText().toString();
            translation = trans.getText().toString();
        } else {
            headword = trans.getText().toString();
            translation = main.getText().toString();
        }

        // The adapter's item at a position is its cursor moved to that row, so the column read
        // below belongs to the tapped verb.
        Cursor cursor = (Cursor) mAdapter.getItem(position);

        // getColumnIndexOrThrow throws IllegalArgumentException if the loaded cursor has no
        // favourite_available column; any value of 1 or more counts as a favourite, e.g. 0 gives
        // false and 2 gives true.
        int favouriteIndex = cursor.getColumnIndexOrThrow("favourite_available");
        boolean isFavourite = cursor.getInt(favouriteIndex) >= 1;

        startActivity(IntentUtils.createVerbViewIntent(getActivity(), position, id, headword, translation, isFavourite));
    }

    /**
     * restartLoader discards the current loader and builds a new one through onCreateLoader, so
     * changed sort or language preferences take effect.
     */
    public void refreshList() {
        Bundle extras = getActivity().getIntent().getExtras();
        getLoaderManager().restartLoader(URL_LOADER_FAVOURITES, extras, this);
    }

    /**
     * clearChoices runs before switching to CHOICE_MODE_NONE so no row is left shown as checked.
     */
    public void setSelectable(boolean selectable) {
        if (selectable) {
            listView.setChoiceMode(ListView.CHOICE_MODE_SINGLE);
        } else {
            listView.clearChoices();
            listView.setChoiceMode(ListView.CHOICE_MODE_NONE);
        }
    }

    @Override
    public Loader<Cursor> onCreateLoader(int id, Bundle args) {
        Loader<Cursor> loader = null;

        if (id == URL_LOADER_FAVOURITES) {
            // Produces text of the form distinct <table>.<id>: the id column is qualified by the
            // verb table name and carries the DISTINCT keyword as the first projected column.
            String distinctId = String.format("distinct %s.%s", Constants.VERB_TABLE_NAME, Constants._ID);

            String[] SELECTED_FIELDS = null;

            // The app language's column comes first, then the others; the German projection adds a
            // turkish column. For any other app language the projection stays null, which asks the
            // content provider for all columns.
            if (AppUtils.isEnglish(getActivity()))
                SELECTED_FIELDS = new String[] {distinctId, "english", "italian", "portuguese", "german", "spanish", "french", "dutch", "voice_available"};
            else if (AppUtils.isSpanish(getActivity()))
                SELECTED_FIELDS = new String[] {distinctId, "spanish", "english", "portuguese", "german", "french", "italian",  "dutch", "voice_available"};
            else if (AppUtils.isGerman(getActivity()))
                SELECTED_FIELDS = new String[] {distinctId, "german", "english", "portuguese", "spanish", "french", "italian", "dutch", "turkish", "voice_available"};
            else if (AppUtils.isItalian(getActivity()))
                SELECTED_FIELDS = new String[] {distinctId, "italian", "english", "portuguese", "german", "spanish", "french", "dutch", "voice_available"};
            else if (AppUtils.isPortuguese(getActivity()))
                SELECTED_FIELDS = new String[] {distinctId, "portuguese", "english", "spanish", "german", "french", "italian", "dutch", "voice_available"};
            else if (AppUtils.isFrench(getActivity()))
                SELECTED_FIELDS = new String[] {distinctId, "french", "english", "portuguese", "german", "spanish", "italian", "dutch", "voice_available"};
            else
                SELECTED_FIELDS = null;

            // sortBy starts as the simplified language column and is kept as-is when sort_by_lang
            // is true; languageField is only the last fallback below.
            String languageField = getLanguageField();
            String sortBy = getSimplifiedLanguageField();

            Uri uri = Uri.parse("content://" + String.format("%s.VerbContentProvider", getActivity().getPackageName()) + "/verbs/favourites");

            SharedPreferences sharedPreferences = getActivity().getSharedPreferences(AppUtils.getPreferencesKey(getActivity()), Context.MODE_PRIVATE);

            String language = sharedPreferences.getString("translation_language", "");
            boolean isTranslationSortByLang = sharedPreferences.getBoolean("sort_by_lang", true);

            // When sort_by_lang is false the list is ordered by the translation language:
            // translation_language picks the column, and an empty or unrecognised value falls back
            // to the device locale.
            if (!isTranslationSortByLang) {
                // Details list, sorting based on language
                if ("en".equals(language)) {
                    sortBy = "english";
                } else if ("fr".equals(language)) {
                    sortBy = "simplified_french";
                } else if ("de".equals(language)) {
                    sortBy = "simplified_german";
                } else if ("es".equals(language)) {
                    sortBy = "simplified_spanish";
                } else if ("pt".equals(language)) {
                    sortBy = "simplified_portuguese";
                } else if ("it".equals(language)) {
                    sortBy = "simplified_italian";
                } else if ("nl".equals(language)) {
                    sortBy = "dutch";
                }
                // User has not explicitly set preferences for language
                else {
                    // Each branch lower-cases the default locale's language code and checks its
                    // prefix; e.g. a device language of es gives simplified_spanish, and a
                    // language matching no prefix sorts by languageField.
                    if (Locale.getDefault().getLanguage().toLowerCase(Locale.getDefault()).startsWith("es")) {
                        sortBy = "simplified_spanish";
                    } else if (Locale.getDefault().getLanguage().toLowerCase(Locale.getDefault()).startsWith("it")) {
                        sortBy = "simplified_italian";
                    } else if (Locale.getDefault().getLanguage().toLowerCase(Locale.getDefault()).startsWith("pt")) {
                        sortBy = "simplified_portuguese";
                    } else if (Locale.getDefault().getLanguage().toLowerCase(Locale.getDefault()).startsWith("fr")) {
                        sortBy = "simplified_french";
                    } else if (Locale.getDefault().getLanguage().toLowerCase(Locale.getDefault()).startsWith("nl")) {
                        sortBy = "simplified_dutch";
                    } else if (Locale.getDefault().getLanguage().toLowerCase(Locale.getDefault()).startsWith("en")) {
                        sortBy = "english";
                    } else {
                        sortBy = languageField;
                    }
                }
            }

            // Selection and selection arguments are null, so every row the favourites URI returns
            // is loaded, ordered by sortBy.
            loader = new CursorLoader(getActivity(), uri, SELECTED_FIELDS, null, null, sortBy);
        }

        return loader;
    }

    @Override
    public void onLoadFinished(Loader<Cursor> loader, Cursor c) {
        if (loader.getId() == URL_LOADER_FAVOURITES) {
            // changeCursorAndColumns swaps in the new cursor and maps the from/to columns again,
            // since the projection can differ between loads.
            mAdapter.changeCursorAndColumns(c, getViewFromColumns(), getBindToColumns());
            mAdapter.notifyDataSetChanged();
            mAdapter.notifyDataSetInvalidated();
        }
    }

    @Override
    public void onLoaderReset(Loader<Cursor> loader) {
        if (loader.getId() == URL_LOADER_FAVOURITES) {
            // Drops the adapter's reference when the loader is reset, so the list stops reading a
            // cursor the loader is about to close.
            mAdapter.changeCursor(null);
        }
    };
}
