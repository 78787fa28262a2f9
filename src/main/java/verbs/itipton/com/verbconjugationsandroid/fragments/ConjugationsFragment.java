/*
 * Shows one verb's conjugations as swipeable tabs, with one child page per conjugation group, and
 * records the visit in history and the favourite state through the app's content provider.
 * onCreateView takes the verb identity from the activity's intent extras, or else from the
 * fragment arguments. It then builds the pager adapter, which copies those fields into each page's
 * arguments, so the lookup must come first. After that it logs an analytics event and writes the
 * history row. The favourite menu item flips a flag, redraws its icon and inserts or deletes a
 * favourites row. The share and copy methods pass the request to whichever page the adapter
 * reports as visible.
 */
package verbs.itipton.com.verbconjugationsandroid.fragments;

import android.content.ContentValues;
import android.content.Context;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentStatePagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.google.android.material.snackbar.Snackbar;
import com.google.android.material.tabs.TabLayout;
import com.google.firebase.analytics.FirebaseAnalytics;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import verbs.itipton.com.verbconjugationsandroid.Constants;
import verbs.itipton.com.verbconjugationsandroid.R;
import verbs.itipton.com.verbconjugationsandroid.VerbContentProvider;
import verbs.itipton.com.verbconjugationsandroid.utils.AppUtils;

public class ConjugationsFragment extends Fragment {
    /**
     * Argument keys that the adapter writes into each child page's bundle.
     */
    public static final String CONJUGATIONS_VERB_LOCALISED = "verb_localised";
    public static final String CONJUGATIONS_VERB_LANGUAGE = "verb_language";
    public static final String CONJUGATIONS_VERB_ID_KEY = "verb_id";
    public static final String CONJUGATIONS_TYPE_KEY = "conj_type";

    // 0=Indicative / 1=Subjunctive / 2=Conditional / 3=Imperative / 4=Other
    public static enum ConjugationType { CONJUGATIONS_IND, CONJUGATIONS_SUB, CONJUGATIONS_CON, CONJUGATIONS_IMPERATIVE, CONJUGATIONS_OTHER };

    private String currentVerbTitleLocalised;
    private String currentVerbTitleLanguage;
    /**
     * Starts at -1, which addVerbToHistory treats as "no verb selected"; it stays -1 if neither
     * the intent nor the arguments carry a verb id.
     */
    private Long currentVerbId = -1l;
    private boolean currentVerbIsFavourite = false;

    private FirebaseAnalytics mFirebaseAnalytics;
    private LinearLayout linearLayout;
    private ViewPager viewPager;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        final View view = inflater.inflate(R.layout.fragment_conjugations, container, false);

        // Because the id starts at -1 rather than null, in practice this lookup runs while the
        // language title is still unset.
        if (currentVerbId == null || currentVerbTitleLanguage == null) {
            // Intent extras take priority over fragment arguments; a source is used only when it
            // contains "selectedVerbId", so with neither source the fields keep their defaults.
            if (getActivity().getIntent().getExtras() != null && getActivity().getIntent().getExtras().containsKey(
                    "selectedVerbId")) {
                Bundle extras = getActivity().getIntent().getExtras();
                currentVerbId = extras.getLong("selectedVerbId");
                currentVerbTitleLanguage = extras.getString("selectedVerbLanguage");
                currentVerbTitleLocalised = extras.getString("selectedVerbLocalised");
                currentVerbIsFavourite = extras.getBoolean("selectedVerbIsFavourite");
            } else if (getArguments() != null && getArguments().containsKey("selectedVerbId")) {
                currentVerbId = getArguments().getLong("selectedVerbId");
                currentVerbTitleLanguage = getArguments().getString("selectedVerbLanguage");
                currentVerbTitleLocalised = getArguments().getString("selectedVerbLocalised");
                currentVerbIsFavourite = getArguments().getBoolean("selectedVerbIsFavourite");
            }
        }

        linearLayout = view.findViewById(R.id.conjugations_layout);
        viewPager = view.findViewById(R.id.conjugations_viewpager);
        // The adapter constructor reads the current verb fields, so they must be resolved before
        // this line.
        viewPager.setAdapter(new TabFragmentPagerAdapter(getChildFragmentManager(),
                getActivity()));
        TabLayout tabLayout = view.findViewById(R.id.sliding_tabs);
        tabLayout.setupWithViewPager(viewPager);

        // Get Firebase instance
        mFirebaseAnalytics = FirebaseAnalytics.getInstance(getActivity());

        // Log event
        Bundle params = new Bundle();
        // Sends "-1" as the item id when no verb was found.
        params.putString(FirebaseAnalytics.Param.ITEM_ID, String.valueOf(currentVerbId));
        params.putString(FirebaseAnalytics.Param.ITEM_NAME, currentVerbTitleLanguage);
        mFirebaseAnalytics.logEvent(FirebaseAnalytics.Event.SELECT_CONTENT, params);

        // Runs each time the view is created, so a recreated view writes another history entry.
        addVerbToHistory();

        return view;
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);

        // Notify activity that menu items will change
        setHasOptionsMenu(true);
    }

    @Override
    public void onPrepareOptionsMenu(Menu menu) {
        super.onPrepareOptionsMenu(menu);
        MenuItem item = menu.findItem(R.id.action_favourite);
        // Sometimes this is null
        if (item == null) { return; }
        // The icon shows the flag's current value; invalidateOptionsMenu in onOptionsItemSelected
        // brings the code back here after a toggle.
        if (currentVerbIsFavourite) {
            item.setIcon(R.mipmap.ic_favorite_white);
        } else {
            item.setIcon(R.mipmap.ic_favorite_border_white);
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();

        if (id == R.id.action_favourite) {
            // The flag is flipped before toggleVerbFavourite runs, because that method reads it to
            // decide between insert and delete.
            currentVerbIsFavourite = !currentVerbIsFavourite;
            // Required for icon update to be visible
            getActivity().invalidateOptionsMenu();
            toggleVerbFavourite();
        }

        // Returns true for every item, not only the favourite item.
        return true;
    }

    /**
     * Forwards to the visible page; if the adapter finds none, nothing is sent and no event is
     * logged. It relies on onCreateView having set viewPager and mFirebaseAnalytics.
     */
    public void sendEmail() {
        ConjugationsGroupFragment fragment = ((TabFragmentPagerAdapter)viewPager.getAdapter()).getCurrentFragment();
        if (fragment != null) {
            fragment.sendEmail();

            // Log event
            Bundle params = new Bundle();
            params.putString("option", "email");
            mFirebaseAnalytics.logEvent("conjugation_action", params);
        }
    }

    /**
     * Same flow as sendEmail, but logs the option "sms".
     */
    public void sendSms() {
        ConjugationsGroupFragment fragment = ((TabFragmentPagerAdapter)viewPager.getAdapter()).getCurrentFragment();
        if (fragment != null) {
            fragment.sendSms();

            // Log event
            Bundle params = new Bundle();
            params.putString("option", "sms");
            mFirebaseAnalytics.logEvent("conjugation_action", params);
        }
    }

    /**
     * Same flow as sendEmail, but copies text and logs the option "clipboard".
     */
    public void copyVerbToClipboard() {
        ConjugationsGroupFragment fragment = ((TabFragmentPagerAdapter)viewPager.getAdapter()).getCurrentFragment();
        if (fragment != null) {
            fragment.copyTextClipboard();

            // Log event
            Bundle params = new Bundle();
            params.putString("option", "clipboard");
            mFirebaseAnalytics.logEvent("conjugation_action", params);
        }
    }

    /**
     * Adds a history row for the current verb unless the "use_history" preference (default true)
     * is off or no verb is set. It then removes older rows for the same verb, so each verb keeps a
     * single newest entry, trims the list to Constants.HISTORY_ITEMS, and notifies observers.
     */
    private void addVerbToHistory() {
        SharedPreferences settings = getActivity().getSharedPreferences(AppUtils.getPreferencesKey(getActivity()), Context.MODE_PRIVATE);
        boolean useHistory = settings.getBoolean("use_history", true);

        if (!useHistory) { return; }

        if (currentVerbId < 0) {
            Log.e("VERBS", "Cannot log history. No verb selected.");
            return;
        }

        // Add to history
        ContentValues values = new ContentValues();
        values.put("timestamp", System.currentTimeMillis());
        values.put("verbid", currentVerbId);
        Uri historyUri = getActivity().getContentResolver().insert(VerbContentProvider.HISTORY_URI, values);

        // Clean up history
        if (historyUri != null) {
            // Takes the new row's id from the final segment of the URI returned by insert.
            String historyKeyId = historyUri.getLastPathSegment();
            // Excludes the row just inserted and deletes every other row with this verb id, so
            // viewing a verb again moves it to the top without leaving a duplicate.
            getActivity().getContentResolver().delete(VerbContentProvider.HISTORY_URI, "_id != ? AND verbid = ?", new String[] {historyKeyId, String.valueOf(currentVerbId)});
        }

        // Reads the rows newest first, so counter equals each row's rank in the list.
        Cursor historyCursor = getActivity().getContentResolver().query(VerbContentProvider.HISTORY_URI,
                new String[] { "history.verbid" }, null, null,
                "timestamp desc");

        try {
            int counter = 0;
            while (historyCursor.moveToNext()) {
                // Example: with a limit of 3 and rows A, B, C, D from newest to oldest, D is
                // reached with counter 3, and every row with D's verb id is deleted.
                if (counter >= Constants.HISTORY_ITEMS) {
                    // Delete from history
                    long verbId = historyCursor.getLong(historyCursor.getColumnIndexOrThrow("verbid"));
                    getActivity().getContentResolver().delete(VerbContentProvider.HISTORY_URI, "verbid = ?", new String[] { String.valueOf(verbId) });
                }
                counter++;
            }
        } finally {
            // Closes the cursor even if a delete inside the loop throws.
            if (historyCursor != null) {
                historyCursor.close();
            }
        }

        // Notify Content Observer of changes
        getActivity().getContentResolver().notifyChange(VerbContentProvider.HISTORY_URI, null);
    }

    /**
     * Acts on the already flipped flag. When it is true, the method shows a snackbar, inserts a
     * favourites row and notifies observers on the returned URI. When it is false, it shows the
     * removal snackbar, deletes the rows whose FAVOURITES_VERB_ID column matches the verb id and
     * notifies observers on the base favourites URI.
     */
    protected void toggleVerbFavourite() {
        if (currentVerbIsFavourite) {
            // Notification
            Snackbar.make(linearLayout, getString(R.string.favourite_verb_selected, currentVerbTitleLanguage),
                    Snackbar.LENGTH_LONG).show();

            // Commit to favourites
            ContentValues values = new ContentValues();
            values.put("verbid", currentVerbId);
            Uri favouritesUri = getActivity().getContentResolver().insert(VerbContentProvider.FAVOURITES_URI, values);

            // Notify Content Observer of changes
            if (favouritesUri != null) {
                // Sends a notification only when the insert returned a URI.
                getActivity().getContentResolver().notifyChange(favouritesUri, null);
            }
        } else {
            // Notification
            Snackbar.make(linearLayout, getString(R.string.favourite_verb_removed, currentVerbTitleLanguage),
                    Snackbar.LENGTH_LONG).show();

            // Remove from favourites
            getActivity().getContentResolver().delete(
                    VerbContentProvider.FAVOURITES_URI,
                    String.format("%s=?", Constants.FAVOURITES_VERB_ID),
                    new String[] { String.valueOf(currentVerbId) });
            getActivity().getContentResolver().notifyChange(VerbContentProvider.FAVOURITES_URI, null);
        }
    }

    /**
     * Inner, non-static class that uses the fragment's verb fields and getString. Its constructor
     * builds the tab titles and argument bundles once, and every method looks them up by page
     * position.
     */
    public class TabFragmentPagerAdapter extends FragmentStatePagerAdapter {

        /**
         * The two lists are filled in step, so index i holds both the title and the bundle for
         * page i.
         */
        private ArrayList<String> tabTitles;
        private ArrayList<Bundle> bundles;

        private Context context;

        /**
         * Tracks the page fragments created by getItem or restored from saved state, keyed by
         * position, so the share and copy actions can find the visible one. Entries are dropped
         * in destroyItem.
         */
        private Map<Integer, ConjugationsGroupFragment> activeFragmentMap = new HashMap<>();

        public TabFragmentPagerAdapter(FragmentManager fm, Context context) {
            super(fm);
            this.context=context;

            tabTitles = new ArrayList<>();
            bundles = new ArrayList<>();

            // Indicative
            Bundle args = new Bundle();
            args.putString(CONJUGATIONS_VERB_LOCALISED, currentVerbTitleLocalised);
            args.putString(CONJUGATIONS_VERB_LANGUAGE, currentVerbTitleLanguage);
            args.putLong(CONJUGATIONS_VERB_ID_KEY, currentVerbId);
            // Stores the tab type as the enum's ordinal, so reordering ConjugationType changes the
            // values the pages receive.
            args.putInt(CONJUGATIONS_TYPE_KEY, ConjugationType.CONJUGATIONS_IND.ordinal());
            tabTitles.add(getString(R.string.indicative));
            bundles.add(args);

            Bundle argsSub = new Bundle();
            argsSub.putString(CONJUGATIONS_VERB_LOCALISED, currentVerbTitleLocalised);
            argsSub.putString(CONJUGATIONS_VERB_LANGUAGE, currentVerbTitleLanguage);
            argsSub.putLong(CONJUGATIONS_VERB_ID_KEY, currentVerbId);
            argsSub.putInt(CONJUGATIONS_TYPE_KEY, ConjugationType.CONJUGATIONS_SUB.ordinal());
            tabTitles.add(getString(R.string.subjunctive));
            bundles.add(argsSub);

            // Both branches add exactly one tab, so there are always four. Example: when isSpanish
            // is true the tabs are Indicative, Subjunctive, Imperative, Other; otherwise the third
            // tab is Conditional.
            if (AppUtils.isSpanish(getActivity())) {
                Bundle argsImp = new Bundle();
                argsImp.putString(CONJUGATIONS_VERB_LOCALISED, currentVerbTitleLocalised);
                argsImp.putString(CONJUGATIONS_VERB_LANGUAGE, currentVerbTitleLanguage);
                argsImp.putLong(CONJUGATIONS_VERB_ID_KEY, currentVerbId);
                argsImp.putInt(CONJUGATIONS_TYPE_KEY, ConjugationType.CONJUGATIONS_IMPERATIVE.ordinal());
                tabTitles.add(getString(R.string.imperative));
                bundles.add(argsImp);
            } else {
                Bundle argsCon = new Bundle();
                argsCon.putString(CONJUGATIONS_VERB_LOCALISED, currentVerbTitleLocalised);
                argsCon.putString(CONJUGATIONS_VERB_LANGUAGE, currentVerbTitleLanguage);
                argsCon.putLong(CONJUGATIONS_VERB_ID_KEY, currentVerbId);
                argsCon.putInt(CONJUGATIONS_TYPE_KEY, ConjugationType.CONJUGATIONS_CON.ordinal());
                tabTitles.add(getString(R.string.conditional));
                bundles.add(argsCon);
            }

            Bundle argsOther = new Bundle();
            argsOther.putString(CONJUGATIONS_VERB_LOCALISED, currentVerbTitleLocalised);
            argsOther.putString(CONJUGATIONS_VERB_LANGUAGE, currentVerbTitleLanguage);
            argsOther.putLong(CONJUGATIONS_VERB_ID_KEY, currentVerbId);
            argsOther.putInt(CONJUGATIONS_TYPE_KEY, ConjugationType.CONJUGATIONS_OTHER.ordinal());
            tabTitles.add(getString(R.string.other));
            bundles.add(argsOther);
        }

        @Override
        public int getCount() {
            // Always 4, as built in the constructor.
            return tabTitles.size();
        }

        @Override
        public Fragment getItem(int position) {
            // Creates a new page each time the base adapter asks for one and gives it the bundle
            // stored at that position.
            ConjugationsGroupFragment fragment = new ConjugationsGroupFragment();
            fragment.setArguments(bundles.get(position));
            return fragment;
        }

        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            // Every page passes through here, whether getItem made it or it was restored from
            // saved state, so this is where the map records it.
            ConjugationsGroupFragment fragment = (ConjugationsGroupFragment) super.instantiateItem(container, position);
            activeFragmentMap.put(position, fragment);
            return fragment;
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            super.destroyItem(container, position, object);
            // Removes the entry so getCurrentFragment never returns a page the pager has
            // destroyed.
            activeFragmentMap.remove(position);
        }

        @Override
        public CharSequence getPageTitle(int position) {
            return tabTitles.get(position);
        }

        /**
         * Scans the live pages for one whose user-visible hint is set; the base pager adapter sets
         * that hint on the page it makes primary. Returns null when no page is tracked or none is
         * marked visible.
         */
        public ConjugationsGroupFragment getCurrentFragment() {
            if (activeFragmentMap == null || activeFragmentMap.isEmpty()) { return null; }

            for (ConjugationsGroupFragment fragment : activeFragmentMap.values()) {
                if (fragment.getUserVisibleHint()) {
                    return fragment;
                }
            }

            return null;
        }
    }
}
