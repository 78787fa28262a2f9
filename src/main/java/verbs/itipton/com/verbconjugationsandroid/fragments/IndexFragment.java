/*
 * Hosts a tabbed pager with verb list, favourites and history pages, where the history page
 * appears only while the "use_history" preference is true. onCreateView inflates the layout and
 * links the tab strip to the pager. onActivityCreated then attaches the inner adapter, sets tab
 * icons to suit night mode and records the tab count. onResume reads the preference again and asks
 * the adapter to refresh when the count has changed. The adapter keeps a map of live pages so
 * callers can find the page currently on screen.
 */
package verbs.itipton.com.verbconjugationsandroid.fragments;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentStatePagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.google.android.material.tabs.TabLayout;

import java.util.HashMap;
import java.util.Map;

import verbs.itipton.com.verbconjugationsandroid.R;
import verbs.itipton.com.verbconjugationsandroid.utils.AppUtils;
import verbs.itipton.com.verbconjugationsandroid.utils.NightModeTools;

public class IndexFragment extends Fragment {
    private ViewPager viewPager;
    private TabLayout tabLayout;
    private IndexPagerAdapter indexPagerAdapter;
    /**
     * Tab count recorded when the adapter was attached; onResume compares it with the preference
     * to notice a change made elsewhere.
     */
    private int numberOfTabsBeingDisplayed;

    @Override
    public View onCreateView(LayoutInflater inflator, ViewGroup viewGroup, Bundle savedInstanceState) {
        View fragmentView = inflator.inflate(R.layout.fragment_index, null);

        viewPager = fragmentView.findViewById(R.id.index_viewpager);
        tabLayout = fragmentView.findViewById(R.id.sliding_tabs);
        // The pager has no adapter yet at this point, so the tabs are filled in later from the
        // adapter's getCount and getPageTitle, once onActivityCreated sets it.
        tabLayout.setupWithViewPager(viewPager);

        return fragmentView;
    }

    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        // With resume-only-current behaviour only the page on screen is resumed, while its
        // neighbours stay started.
        indexPagerAdapter = new IndexPagerAdapter(getFragmentManager(), FragmentStatePagerAdapter.BEHAVIOR_RESUME_ONLY_CURRENT_FRAGMENT);
        viewPager.setAdapter(indexPagerAdapter);

        // Icons are set only when the history tab exists; with "use_history" false the pager has
        // two tabs and none of them gets an icon here.
        if (tabLayout.getTabCount() >= 3) {
            if (NightModeTools.isNightModeEnabledForApp(getContext())) {
                tabLayout.getTabAt(0).setIcon(R.mipmap.ic_description_white);
                tabLayout.getTabAt(1).setIcon(R.mipmap.ic_favorite_white);
                tabLayout.getTabAt(2).setIcon(R.mipmap.ic_history_white);
            } else {
                tabLayout.getTabAt(0).setIcon(R.mipmap.ic_description_black);
                tabLayout.getTabAt(1).setIcon(R.mipmap.ic_favorite_black);
                tabLayout.getTabAt(2).setIcon(R.mipmap.ic_history_black);
            }
        }

        numberOfTabsBeingDisplayed = getNumberOfTabsToDisplay();
    }

    @Override
    public void onResume() {
        super.onResume();

        // For example, switching history off in settings takes the wanted count from 3 to 2, so
        // the adapter is told to rebuild and getCount reads the preference again.
        if (getNumberOfTabsToDisplay() != numberOfTabsBeingDisplayed) {
            indexPagerAdapter.notifyDataSetChanged();
        }
    }

    private int getNumberOfTabsToDisplay() {
        SharedPreferences pref = getActivity().getSharedPreferences(AppUtils.getPreferencesKey(getActivity()),
                Context.MODE_PRIVATE);
        // The history tab counts as shown when the preference has never been written.
        boolean historyTabEnabled = pref.getBoolean("use_history", true);

        return (historyTabEnabled ? 3 : 2);
    }

    public class IndexPagerAdapter extends FragmentStatePagerAdapter {
        /**
         * Keyed by page position, and holds only the pages the pager currently has instantiated,
         * because destroyItem removes them.
         */
        private Map<Integer, Fragment> activeFragmentMap = new HashMap<>();

        public IndexPagerAdapter(FragmentManager fm, int behaviour) {
            super(fm, behaviour);
        }

        @Override
        public int getCount() {
            // Before the fragment is attached there are no preferences to read, so the pager shows
            // no pages.
            if (getActivity() == null) {
                return 0;
            }

            return getNumberOfTabsToDisplay();
        }

        @Override
        public Fragment getItem(int position) {
            switch (position) {
                case 0:
                    return new VerbListFragment();
                case 1:
                    return new FavouritesFragment();
                case 2:
                    return new HistoryFragment();
                default:
                    return null;
            }
        }

        @Override
        public CharSequence getPageTitle(int position) {
            switch (position) {
                case 0:
                    return getString(R.string.tabs_list);
                case 1:
                    return getString(R.string.tabs_favourites);
                case 2:
                    return getString(R.string.tabs_history);
                default:
                    return null;
            }
        }

        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            // Every page passes through here, whether getItem made it or it was restored from
            // saved state, so this is where the map records it.
            Fragment frag = (Fragment) super.instantiateItem(container, position);
            activeFragmentMap.put(position, frag);
            return frag;
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            super.destroyItem(container, position, object);

            activeFragmentMap.remove(position);
        }

        /**
         * Returns the held page that the pager has made primary (the only one whose menu is
         * visible), or null if none is.
         */
        public Fragment getCurrentFragment() {

            if (activeFragmentMap == null || activeFragmentMap.isEmpty()) {
                return null;
            }

            for (Fragment f : activeFragmentMap.values()) {
                if (f.isMenuVisible()) {
                    return f;
                }
            }
            return null;
        }
    }

    public void refreshTabs() {
        // Setting the adapter again makes the pager drop its pages and build them anew through
        // getItem, which picks up a changed tab count.
        viewPager.setAdapter(indexPagerAdapter);
    }

    public Fragment getCurrentFragment() {
        // Relies on onActivityCreated having already set the adapter on the pager.
        return ((IndexPagerAdapter) viewPager.getAdapter()).getCurrentFragment();
    }
}
