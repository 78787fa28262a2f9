/*
 * Runs IndexActivity under Robolectric against the app's verb data, which yields six verbs here,
 * and checks the sorted list with its section index, the tabs, the upgrade dialog, and how list
 * clicks, search and suggestion intents and settings results open or refresh a verb. Most tests
 * first wait for the list rows through TestSupport, because the rows reach the main looper only
 * after a background query. Tests with the land qualifier use the two-pane layout, where a picked
 * verb fills a second pane instead of starting ConjugationsActivity. The default night mode is
 * process-wide, so it is reset after every test.
 */
package verbs.itipton.com.verbconjugationsandroid;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.app.SearchManager;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.ListView;
import android.widget.SectionIndexer;

import androidx.appcompat.app.AppCompatDelegate;
import androidx.fragment.app.Fragment;
import androidx.viewpager.widget.ViewPager;

import com.google.android.material.tabs.TabLayout;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

import java.util.Arrays;

import verbs.itipton.com.verbconjugationsandroid.fragments.ConjugationsFragment;
import verbs.itipton.com.verbconjugationsandroid.fragments.ConjugationsGroupFragment;
import verbs.itipton.com.verbconjugationsandroid.fragments.FavouritesFragment;
import verbs.itipton.com.verbconjugationsandroid.fragments.IndexFragment;
import verbs.itipton.com.verbconjugationsandroid.fragments.NoVerbSelectedFragment;
import verbs.itipton.com.verbconjugationsandroid.fragments.VerbListFragment;
import verbs.itipton.com.verbconjugationsandroid.utils.IntentUtils;

@RunWith(RobolectricTestRunner.class)
public class IndexActivityTest {

    /**
     * setup() takes the activity through create, start and resume, so its fragments exist on
     * return; a null intent gives a plain launch.
     */
    private IndexActivity start(Intent intent) {
        return Robolectric.buildActivity(IndexActivity.class, intent).setup().get();
    }

    /**
     * The list fills asynchronously, so this blocks until all six verbs are bound; a different row
     * count would end in the ten-second timeout of TestSupport.waitFor.
     */
    private ListView verbList(IndexActivity activity) {
        return TestSupport.waitForRows(TestSupport.fragment(activity, VerbListFragment.class).getListView(), 6);
    }

    @Test
    public void startShowsSortedVerbsThreeTabsAndSectionIndex() {
        IndexActivity activity = start(null);
        ListView list = verbList(activity);

        // By default rows are sorted by the Portuguese word, and the second column holds the
        // English translation.
        assertEquals("comer,falar,ir,partir,ser,ter", TestSupport.rowTexts(list, R.id.main));
        assertEquals("to eat,to speak,to go,to leave,to be,to have", TestSupport.rowTexts(list, R.id.translation));
        // Three tabs appear while history is on; historyTabIsGoneWhenHistoryIsOff shows the count
        // dropping to two.
        assertEquals(3, ((TabLayout) activity.findViewById(R.id.sliding_tabs)).getTabCount());
        // The section indexer is read only once fast scroll is on, so the sections are checked
        // after the list has finished loading.
        TestSupport.waitFor(list::isFastScrollEnabled);
        SectionIndexer indexer = (SectionIndexer) list.getAdapter();
        assertEquals("[C, F, I, P, S, T]", Arrays.toString(indexer.getSections()));
        // Sections are the first letters of the sorted words; section 3 is P, and its first row,
        // partir, sits at position 3.
        assertEquals(3, indexer.getPositionForSection(3));
        // Row 4 is ser, whose letter S is section 4 in the list [C, F, I, P, S, T].
        assertEquals(4, indexer.getSectionForPosition(4));
    }

    @Test
    public void rotationKeepsTheSectionIndexAndTheShownTab() {
        // The controller is kept so that recreate() can replay a configuration change on the same
        // activity.
        ActivityController<IndexActivity> controller = Robolectric.buildActivity(IndexActivity.class).setup();
        ListView list = verbList(controller.get());
        TestSupport.waitFor(list::isFastScrollEnabled);
        ((ViewPager) controller.get().findViewById(R.id.index_viewpager)).setCurrentItem(1);
        // Idling lets the pager settle on tab 1, which the final assertion expects to be the
        // favourites tab.
        ShadowLooper.idleMainLooper();

        // recreate() destroys the activity and builds a new one from its saved state, so
        // everything checked below must come through that state.
        controller.recreate();
        ShadowLooper.idleMainLooper();

        // verbList is called again on the new activity because the old list view went with the old
        // instance.
        SectionIndexer indexer = (SectionIndexer) verbList(controller.get()).getAdapter();
        assertEquals("[C, F, I, P, S, T]", Arrays.toString(indexer.getSections()));
        assertTrue(TestSupport.fragment(controller.get(), IndexFragment.class).getCurrentFragment() instanceof FavouritesFragment);
    }

    @Test
    public void sortAndTranslationSettingsOrderTheList() {
        // With sort_by_lang off and French chosen, the main column shows French words in French
        // order and the translation column shows the Portuguese.
        TestSupport.prefs().edit().putBoolean("sort_by_lang", false).putString("translation_language", "fr").commit();
        ListView list = verbList(start(null));

        assertEquals("aller,avoir,être,manger,parler,partir", TestSupport.rowTexts(list, R.id.main));
        // Each Portuguese word stays paired with its French one, for example aller with ir and
        // être with ser.
        assertEquals("ir,ter,ser,comer,falar,partir", TestSupport.rowTexts(list, R.id.translation));
        TestSupport.waitFor(list::isFastScrollEnabled);
        // Six rows give only four sections: aller and avoir share A, être falls under E, and
        // parler and partir share P.
        assertEquals("[A, E, M, P]", Arrays.toString(((SectionIndexer) list.getAdapter()).getSections()));
    }

    @Test
    public void historyTabIsGoneWhenHistoryIsOff() {
        // Preferences are committed before start so that the activity reads them while it builds
        // its tabs.
        TestSupport.prefs().edit().putBoolean("use_history", false).commit();
        IndexActivity activity = start(null);

        assertEquals(2, ((TabLayout) activity.findViewById(R.id.sliding_tabs)).getTabCount());
    }

    @Test
    public void upgradePageIsShownOnce() {
        start(null);
        // The first launch shows a dialog whose WebView loads a page from the app's assets.
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        WebView webView = findWebView(dialog.getWindow().getDecorView());
        assertEquals("file:///android_asset/index_86_en.html", shadowOf(webView).getLastLoadedUrl());

        // reset() clears the record of the last dialog, so a null afterwards means the second
        // launch showed no dialog.
        ShadowDialog.reset();
        start(null);
        assertNull(ShadowDialog.getLatestDialog());
    }

    /**
     * Searches depth-first in child order and returns the first WebView found, or null; the loop
     * condition stops at any view that is not a ViewGroup.
     */
    private static WebView findWebView(View view) {
        if (view instanceof WebView) {
            return (WebView) view;
        }
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            WebView found = findWebView(((ViewGroup) view).getChildAt(i));
            if (found != null) {
                return found;
            }
        }
        return null;
    }

    @Test
    public void pickingAVerbOpensItsConjugations() {
        IndexActivity activity = start(null);
        ListView list = verbList(activity);

        // Position 1 in the Portuguese-sorted list is falar.
        shadowOf(list).performItemClick(1);

        Intent started = shadowOf(activity).getNextStartedActivity();
        assertEquals(ConjugationsActivity.class.getName(), started.getComponent().getClassName());
        // The started intent carries the verb's id, its Portuguese word and its translation; falar
        // has id 2.
        assertEquals(2, started.getLongExtra("selectedVerbId", -1));
        assertEquals("falar", started.getStringExtra("selectedVerbLanguage"));
        assertEquals("to speak", started.getStringExtra("selectedVerbLocalised"));
    }

    @Test
    public void searchOpensTheFirstVerbFound() {
        // A search query arriving in the launch intent is handled at start, with no list click
        // needed.
        Intent search = new Intent(Intent.ACTION_SEARCH).putExtra(SearchManager.QUERY, "par");
        IndexActivity activity = start(search);

        Intent started = shadowOf(activity).getNextStartedActivity();
        // Of the six verbs only partir begins with par, so it opens, with id 4.
        assertEquals(4, started.getLongExtra("selectedVerbId", -1));
        assertEquals("partir", started.getStringExtra("selectedVerbLanguage"));
        assertEquals("to leave", started.getStringExtra("selectedVerbLocalised"));
    }

    @Test
    public void pickedSuggestionOpensThatVerb() {
        Intent view = new Intent(Intent.ACTION_VIEW,
                Uri.parse("data://lookup?language=ser&localised=to%20be&id=5&favourite=1"));
        IndexActivity activity = start(view);

        Intent started = shadowOf(activity).getNextStartedActivity();
        assertEquals(5, started.getLongExtra("selectedVerbId", -1));
        assertEquals("to be", started.getStringExtra("selectedVerbLocalised"));
        // favourite=1 in the URI comes out as a true favourite extra.
        assertTrue(started.getBooleanExtra("selectedVerbIsFavourite", false));
    }

    @Test
    public void settingsResultAppliesNightModeAndRefreshesTheLists() {
        ActivityController<IndexActivity> controller = Robolectric.buildActivity(IndexActivity.class).setup();
        IndexActivity activity = controller.get();
        verbList(activity);
        // The settings menu starts SettingsActivity for a result, which is captured below and
        // answered by hand.
        shadowOf(activity).clickMenuItem(R.id.menu_settings);
        Intent settings = shadowOf(activity).getNextStartedActivityForResult().intent;
        assertEquals(SettingsActivity.class.getName(), settings.getComponent().getClassName());

        // These preferences are written as if the settings screen had saved them, before the
        // result arrives.
        TestSupport.prefs().edit().putString("night_mode_language", "YES").putBoolean("use_history", false).commit();
        // The changed extra set to true asks the activity to apply the new settings.
        shadowOf(activity).receiveResult(settings, android.app.Activity.RESULT_OK, new Intent().putExtra("changed", true));
        // The activity is read from the controller again before the checks that follow.
        activity = controller.get();

        assertEquals(AppCompatDelegate.MODE_NIGHT_YES, AppCompatDelegate.getDefaultNightMode());
        IndexFragment index = TestSupport.fragment(activity, IndexFragment.class);
        assertNotNull(index);
        // With history now off, the index pager holds two pages instead of three.
        assertEquals(2, ((ViewPager) index.getView().findViewById(R.id.index_viewpager)).getAdapter().getCount());
    }

    /**
     * setDefaultNightMode is static and lasts for the whole process, so without this reset a night
     * mode set by one test would carry into the next.
     */
    @After
    public void resetNightMode() {
        AppCompatDelegate.setDefaultNightMode(AppCompatDelegate.MODE_NIGHT_FOLLOW_SYSTEM);
    }

    @Test
    @Config(qualifiers = "land")
    public void twoPanesShowThePickedVerbBesideTheList() {
        IndexActivity activity = start(null);
        // Before any pick, the second pane holds the placeholder fragment.
        assertTrue(activity.getSupportFragmentManager().findFragmentById(R.id.conjugations) instanceof NoVerbSelectedFragment);

        shadowOf(verbList(activity)).performItemClick(1);
        ShadowLooper.idleMainLooper();

        // With two panes a pick starts no activity; the conjugations appear beside the list.
        assertNull(shadowOf(activity).getNextStartedActivity());
        ConjugationsFragment shown = (ConjugationsFragment) activity.getSupportFragmentManager().findFragmentById(R.id.conjugations);
        assertEquals(2, shown.getArguments().getLong("selectedVerbId"));
        // The title is set to the Portuguese word followed by its translation in brackets.
        assertEquals("falar (to speak)", activity.getTitle().toString());

        // The conjugation menu reaches the shown verb.
        ListView conjugations = activity.findViewById(R.id.conjugations_viewpager).findViewById(android.R.id.list);
        // The menu actions below act on the shown verb, so the test waits until its conjugation
        // rows have loaded.
        TestSupport.waitFor(() -> !conjugations.getAdapter().isEmpty());
        shadowOf(activity).clickMenuItem(R.id.menu_email);
        // Email sharing goes out through a chooser intent.
        assertEquals(Intent.ACTION_CHOOSER, shadowOf(activity).getNextStartedActivity().getAction());
        shadowOf(activity).clickMenuItem(R.id.action_favourite);
        Cursor favourites = activity.getContentResolver().query(VerbContentProvider.FAVOURITES_URI, new String[]{"verb._id"}, null, null, null);
        assertTrue(favourites.moveToFirst());
        // The favourite action stores the shown verb, id 2, in the favourites table.
        assertEquals(2, favourites.getLong(0));

        // Another verb replaces the shown one, and the first one's tabs go with it.
        ListView list = verbList(activity);
        // Position 2 is ir; the click goes through the list's own item click with the row view,
        // position and item id that the adapter supplies.
        list.performItemClick(list.getAdapter().getView(2, null, list), 2, list.getAdapter().getItemId(2));
        ShadowLooper.idleMainLooper();
        assertEquals("ir (to go)", activity.getTitle().toString());
        // The whole fragment tree, child managers included, is searched so that no conjugation
        // group still bound to verb 2 is left behind.
        for (Fragment fragment : TestSupport.fragments(activity.getSupportFragmentManager())) {
            assertFalse(fragment instanceof ConjugationsGroupFragment && fragment.getArguments().getLong("verb_id") == 2);
        }
    }

    @Test
    @Config(qualifiers = "land")
    public void verbHandedBackByConjugationsActivityOpensInTheSecondPane() {
        ActivityController<IndexActivity> controller = Robolectric.buildActivity(IndexActivity.class).setup();
        ListView list = verbList(controller.get());

        // The extras ConjugationsActivity sends back when it finds two panes.
        controller.newIntent(IntentUtils.createVerbViewIntent(controller.get(), 2, 3, "ir", "to go", false)
                .setClass(controller.get(), IndexActivity.class));
        // The new intent goes to the running activity; idling the looper lets the resulting
        // fragment change finish.
        ShadowLooper.idleMainLooper();

        ConjugationsFragment shown = (ConjugationsFragment) controller.get().getSupportFragmentManager().findFragmentById(R.id.conjugations);
        assertEquals(3, shown.getArguments().getLong("selectedVerbId"));
        // Once the verb is shown, its id is gone from the activity's current intent.
        assertFalse(controller.get().getIntent().hasExtra("selectedVerbId"));
        // ir sits at row 2 of the list, and the list marks that row as checked after loading.
        TestSupport.waitFor(() -> list.getCheckedItemPosition() == 2);
    }

    @Test
    @Config(qualifiers = "land")
    public void changedSettingsReloadTheShownVerbsTabs() {
        IndexActivity activity = start(null);
        // A verb has to be on screen for the refresh broadcast to carry it.
        shadowOf(verbList(activity)).performItemClick(1);
        ShadowLooper.idleMainLooper();
        shadowOf(activity).clickMenuItem(R.id.menu_settings);

        shadowOf(activity).receiveResult(shadowOf(activity).getNextStartedActivityForResult().intent,
                android.app.Activity.RESULT_OK, new Intent().putExtra("changed", true));

        // The first broadcast the application records is the refresh, which carries the verb shown
        // in the second pane.
        Intent refresh = shadowOf(RuntimeEnvironment.getApplication()).getBroadcastIntents().get(0);
        assertEquals("TAB.REFRESH", refresh.getAction());
        assertEquals(2, refresh.getLongExtra("selectedVerbId", -1));
        assertEquals("falar", refresh.getStringExtra("selectedVerbLanguage"));
    }
}
