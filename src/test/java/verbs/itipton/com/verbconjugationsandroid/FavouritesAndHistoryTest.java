package verbs.itipton.com.verbconjugationsandroid;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.database.Cursor;
import android.view.View;
import android.widget.ListView;

import androidx.viewpager.widget.ViewPager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;

import java.util.concurrent.TimeUnit;

import verbs.itipton.com.verbconjugationsandroid.fragments.FavouritesFragment;
import verbs.itipton.com.verbconjugationsandroid.fragments.HistoryFragment;
import verbs.itipton.com.verbconjugationsandroid.fragments.VerbListFragment;
import verbs.itipton.com.verbconjugationsandroid.utils.IntentUtils;

@RunWith(RobolectricTestRunner.class)
public class FavouritesAndHistoryTest {

    private ConjugationsActivity open(long verbId, String verb, String localised, boolean favourite) {
        return Robolectric.buildActivity(ConjugationsActivity.class, IntentUtils.createVerbViewIntent(
                RuntimeEnvironment.getApplication(), 0, verbId, verb, localised, favourite)).setup().get();
    }

    private static int count(android.net.Uri uri) {
        Cursor cursor = RuntimeEnvironment.getApplication().getContentResolver().query(uri, new String[]{"verb._id"}, null, null, null);
        int count = cursor.getCount();
        cursor.close();
        return count;
    }

    @Test
    public void markingAFavouriteListsItAndUnmarkingRemovesIt() {
        shadowOf(open(2, "falar", "to speak", false)).clickMenuItem(R.id.action_favourite);

        IndexActivity index = Robolectric.buildActivity(IndexActivity.class).setup().get();
        ListView favourites = TestSupport.waitForRows(TestSupport.fragment(index, FavouritesFragment.class).getListView(), 1);
        assertEquals("falar", TestSupport.rowTexts(favourites, R.id.main));
        ListView verbs = TestSupport.waitForRows(TestSupport.fragment(index, VerbListFragment.class).getListView(), 6);
        assertEquals(View.VISIBLE, verbs.getAdapter().getView(1, null, verbs).findViewById(R.id.verb_favourite).getVisibility());
        assertEquals(View.GONE, verbs.getAdapter().getView(0, null, verbs).findViewById(R.id.verb_favourite).getVisibility());
        Cursor falar = index.getContentResolver().query(VerbContentProvider.FAVOURITES_URI, new String[]{"verb._id"}, "verbid = ?", new String[]{"2"}, null);
        assertEquals(1, falar.getCount());

        shadowOf(open(2, "falar", "to speak", true)).clickMenuItem(R.id.action_favourite);

        TestSupport.waitForRows(favourites, 0);
        assertEquals(0, count(VerbContentProvider.FAVOURITES_URI));
    }

    @Test
    public void eachOpenedVerbIsRecordedOnceNewestFirst() {
        open(2, "falar", "to speak", false);
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
        open(5, "ser", "to be", false);
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
        open(2, "falar", "to speak", false);

        IndexActivity index = Robolectric.buildActivity(IndexActivity.class).setup().get();
        ((ViewPager) index.findViewById(R.id.index_viewpager)).setCurrentItem(2);
        ShadowLooper.idleMainLooper();
        ListView history = TestSupport.waitForRows(TestSupport.fragment(index, HistoryFragment.class).getListView(), 2);
        assertEquals("falar,ser", TestSupport.rowTexts(history, R.id.main));
        assertEquals(2, count(VerbContentProvider.HISTORY_URI));
    }

    @Test
    public void nothingIsRecordedWhenHistoryIsOff() {
        TestSupport.prefs().edit().putBoolean("use_history", false).commit();

        open(2, "falar", "to speak", false);

        assertEquals(0, count(VerbContentProvider.HISTORY_URI));
    }

    @Test
    public void rowsOpenTheirVerbWhenSortedByTranslation() {
        TestSupport.prefs().edit().putBoolean("sort_by_lang", false).putString("translation_language", "fr").commit();
        shadowOf(open(2, "falar", "to speak", false)).clickMenuItem(R.id.action_favourite);
        IndexActivity index = Robolectric.buildActivity(IndexActivity.class).setup().get();
        ((ViewPager) index.findViewById(R.id.index_viewpager)).setCurrentItem(2);
        ShadowLooper.idleMainLooper();

        for (ListView list : new ListView[]{TestSupport.fragment(index, FavouritesFragment.class).getListView(),
                TestSupport.fragment(index, HistoryFragment.class).getListView()}) {
            TestSupport.waitForRows(list, 1);
            assertEquals("parler", TestSupport.rowTexts(list, R.id.main));
            shadowOf(list).performItemClick(0);
            android.content.Intent started = shadowOf(index).getNextStartedActivity();
            assertEquals("falar", started.getStringExtra("selectedVerbLanguage"));
            assertEquals("parler", started.getStringExtra("selectedVerbLocalised"));
        }
    }
}
