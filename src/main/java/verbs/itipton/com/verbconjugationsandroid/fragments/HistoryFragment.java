/*
 * Shows the verbs the user has viewed, newest first, optionally under a banner ad, and opens a
 * verb's page when a row is tapped. onCreateView builds the ad view, the adapter and the list,
 * registers a content observer on the history URI and starts loader 0. onCreateLoader queries the
 * history content URI ordered by timestamp, and onLoadFinished swaps the cursor into the adapter,
 * which marks each row as favourite or not from its favourite_available column. The observer
 * drives the loader again when history data changes; onDestroyView unregisters it and destroys the
 * banner.
 */
package verbs.itipton.com.verbconjugationsandroid.fragments;

import android.content.Context;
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

import verbs.itipton.com.verbconjugationsandroid.Constants;
import verbs.itipton.com.verbconjugationsandroid.R;
import verbs.itipton.com.verbconjugationsandroid.VerbContentProvider;
import verbs.itipton.com.verbconjugationsandroid.utils.AppUtils;
import verbs.itipton.com.verbconjugationsandroid.utils.IntentUtils;

public class HistoryFragment extends BaseVerbListFragment
        implements LoaderManager.LoaderCallbacks<Cursor> {
    /**
     * Drives the history loader when data under HISTORY_URI changes; as an inner class it reaches
     * the fragment's loader manager and isAdded state.
     */
    public class HistoryContentObserver extends ContentObserver {
        public HistoryContentObserver(Handler handler) {
            super(handler);
        }

        @Override
        public boolean deliverSelfNotifications() {
            // Returning true asks for notifications even when the change came from this observer
            // itself.
            return true;
        }

        @Override
        public void onChange(boolean selfChange) {
            super.onChange(selfChange);

            // A notification can arrive after the fragment has been detached; the loader calls
            // below need an attached host.
            if (!isAdded())
                return;

            Loader<Cursor> loader = getLoaderManager().getLoader(URL_LOADER_HISTORY);
            // A missing loader, or one not in the reset state, goes through initLoader, which
            // creates it or reconnects to it; only a loader reporting isReset() is rebuilt by
            // restartLoader.
            if (loader == null || !loader.isReset())
                getLoaderManager().initLoader(URL_LOADER_HISTORY, null, HistoryFragment.this);
            else
                getLoaderManager().restartLoader(URL_LOADER_HISTORY, null, HistoryFragment.this);
        }
    }
    /**
     * Unlike the favourites list, history rows mix favourites and other verbs, so each bind reads
     * favourite_available to choose between the icon and the spacer.
     */
    public class HistoryFragmentAdapter extends SimpleCursorAdapter {
        public HistoryFragmentAdapter(Context context, int layout, Cursor c,
                                      String[] from, int[] to, int flags) {
            super(context, layout, c, from, to, flags);
        }

        @Override
        public void bindView(View view, Context context, Cursor cursor) {
            super.bindView(view, context, cursor);

            ImageView favouriteImageView = view.findViewById(R.id.verb_favourite);
            TextView nofavouriteTextView = view.findViewById(R.id.verb_nofavourite_spacer);

            int favouriteColumnIndex = cursor.getColumnIndexOrThrow("favourite_available");
            // Any value of 1 or more counts as a favourite, e.g. 0 shows the spacer and 1 shows
            // the icon; getColumnIndexOrThrow throws IllegalArgumentException if the cursor lacks
            // the column.
            boolean isAvailable = cursor.getInt(favouriteColumnIndex) >= 1;
            if (isAvailable) {
                favouriteImageView.setVisibility(View.VISIBLE);
                nofavouriteTextView.setVisibility(View.GONE);
            } else {
                favouriteImageView.setVisibility(View.GONE);
                nofavouriteTextView.setVisibility(View.VISIBLE);
            }
        }
    }

    /**
     * Id of the only loader here; the callbacks below ignore loaders with any other id.
     */
    private static final int URL_LOADER_HISTORY = 0;

    private SimpleCursorAdapter mAdapter;
    private ListView listView;
    private AdView adView;
    /**
     * Written by the ad listener; onResume requests an ad only while it is false.
     */
    private boolean isAdLoaded = false;

    private HistoryContentObserver contentObserver;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_history_list, null);

        FrameLayout adContainerView = rootView.findViewById(R.id.ad_view_container);
        // With ads off the container is hidden and no AdView is created, so the lifecycle methods
        // find adView null.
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

            // While a debugger is attached a fixed unit id is used instead of the resource value.
            if (Debug.isDebuggerConnected())
                adView.setAdUnitId("ca-app-pub-3940256099942544/6300978111");
            else
                adView.setAdUnitId(getString(R.string.banner_ad_unit_id));

            adContainerView.addView(adView);
        }

        // Create an empty adapter we will use to display the loaded data.
        mAdapter = new HistoryFragmentAdapter(getActivity(), R.layout.item_verblist, null,
                getViewFromColumns(), getBindToColumns(), 0);

        listView = rootView.findViewById(android.R.id.list);
        listView.setFastScrollEnabled(false);
        listView.setFastScrollAlwaysVisible(false);

        listView.setAdapter(mAdapter);

        // May be null when the activity's intent has no extras.
        Bundle extras = getActivity().getIntent().getExtras();

        contentObserver = new HistoryContentObserver(new Handler());
        // true also reports changes on URIs below HISTORY_URI; the Handler binds to the thread
        // running onCreateView, where onChange then runs.
        getContext().getContentResolver().registerContentObserver(VerbContentProvider.HISTORY_URI, true, contentObserver);

        // Prepare the loader.  Either re-connect with an existing one,
        // or start a new one.
        getLoaderManager().initLoader(URL_LOADER_HISTORY, extras, this);

        // Landscape keeps the tapped row checked through single choice; portrait clears any
        // checked row.
        if (AppUtils.isLandscape(getActivity()))
            this.setSelectable(true);
        else
            this.setSelectable(false);

        return rootView;
    }

    @Override
    public void onPause() {
        // The banner is paused before the fragment's own pause.
        if (adView != null)
            adView.pause();

        super.onPause();
    }

    @Override
    public void onResume() {
        super.onResume();

        if (adView != null) {
            // A failed load sets isAdLoaded back to false, so the next resume sends a new request;
            // a loaded banner is only resumed.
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

        // Balances the registration in onCreateView; each new view registers a fresh observer.
        getContext().getContentResolver().unregisterContentObserver(contentObserver);
        // The banner was made with this view.
        if (adView != null)
            adView.destroy();
    }

    @Override
    public void onStart() {
        super.onStart();

    }

    @Override
    public void onListItemClick(ListView l, View v, int position, long id) {
        String headword;
        String translation;

        // sort_by_lang, true when unset, decides whether R.id.main holds the headword or the
        // translation.
        boolean isHeadwordFirst = getActivity().getSharedPreferences(AppUtils.getPreferencesKey(getActivity()), Context.MODE_PRIVATE).getBoolean("sort_by_lang", true);

        TextView main = v.findViewById(R.id.main);
        TextView trans = v.findViewById(R.id.translation);

        if (isHeadwordFirst) {
            headword = main.getText().toString();
            translation = trans.getText().toString();
        } else {
            headword = trans.getText().toString();
            translation = main.getText().toString();
        }

        // getItem returns the adapter's cursor moved to the tapped row.
        Cursor cursor = (Cursor) mAdapter.getItem(position);

        int favouriteIndex = cursor.getColumnIndexOrThrow("favourite_available");
        // Example: favourite_available 0 gives false and 2 gives true; the flag is passed on to
        // the verb view intent.
        boolean isFavourite = cursor.getInt(favouriteIndex) >= 1;

        startActivity(IntentUtils.createVerbViewIntent(getActivity(), position, id, headword, translation, isFavourite));
    }

    /**
     * restartLoader drops the current loader and queries history again through onCreateLoader.
     */
    public void refreshList() {
        Bundle extras = getActivity().getIntent().getExtras();
        getLoaderManager().restartLoader(URL_LOADER_HISTORY, extras, this);
    }

    public void setSelectable(boolean selectable) {
        if (selectable) {
            listView.setChoiceMode(ListView.CHOICE_MODE_SINGLE);
        } else {
            // Choices are cleared before turning selection off so no row stays highlighted.
            listView.clearChoices();
            listView.setChoiceMode(ListView.CHOICE_MODE_NONE);
        }
    }

    @Override
    public Loader<Cursor> onCreateLoader(int id, Bundle args) {
        Loader<Cursor> loader = null;

        if (id == URL_LOADER_HISTORY) {
            // Returns a new CursorLoader
            String distinctId = String.format("distinct %s.%s", Constants.VERB_TABLE_NAME, Constants._ID);

            String[] SELECTED_FIELDS = null;

            // The app language's column leads the projection; German adds turkish, and any other
            // app language leaves it null so all columns are requested.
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

            Uri uri = Uri.parse("content://" + String.format("%s.VerbContentProvider", getActivity().getPackageName()) + "/verbs/history");

            // No selection is applied; timestamp DESC puts the most recently viewed verb first.
            loader = new CursorLoader(getActivity(), uri, SELECTED_FIELDS, null, null, "timestamp DESC");
        }

        return loader;
    }

    @Override
    public void onLoadFinished(Loader<Cursor> loader, Cursor c) {
        if (loader.getId() == URL_LOADER_HISTORY) {
            // The columns are mapped again with the cursor because the projection depends on the
            // app language.
            mAdapter.changeCursorAndColumns(c, getViewFromColumns(), getBindToColumns());
            mAdapter.notifyDataSetChanged();
            mAdapter.notifyDataSetInvalidated();
        }
    };

    @Override
    public void onLoaderReset(Loader<Cursor> loader) {
        if (loader.getId() == URL_LOADER_HISTORY) {
            // Releasing the cursor here keeps the list from reading one the loader is closing.
            mAdapter.changeCursor(null);
        }
    };
}
