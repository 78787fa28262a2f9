package verbs.itipton.com.verbconjugationsandroid;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.ListView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class AboutAndMoreAppsTest {

    @Test
    public void aboutOpensTheAppPageAndWritesToSupport() {
        AboutActivity about = Robolectric.buildActivity(AboutActivity.class).setup().get();

        about.findViewById(R.id.app_url_textbox).performClick();
        Intent page = shadowOf(about).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, page.getAction());
        assertEquals(about.getString(R.string.app_url), page.getDataString());

        about.findViewById(R.id.app_url_supportemail).performClick();
        Intent email = shadowOf(about).getNextStartedActivity();
        assertEquals(Intent.ACTION_SEND, email.getAction());
        assertArrayEquals(new String[]{about.getString(R.string.support_email)}, email.getStringArrayExtra(Intent.EXTRA_EMAIL));
    }

    @Test
    public void moreAppsListsTheOtherAppsAndOpensTheTappedOnesPage() {
        MoreAppsActivity moreApps = Robolectric.buildActivity(MoreAppsActivity.class).setup().get();
        ListView list = moreApps.findViewById(android.R.id.list);

        // Twelve apps, less none: this app's own package is not among them.
        assertEquals(12, list.getAdapter().getCount());
        assertEquals("English Verbs,English Verbs Pro", TestSupport.rowTexts(list, R.id.app_title).substring(0, 31));

        shadowOf(list).performItemClick(9);
        // No store app is installed here, so the web page is opened.
        assertEquals("http://play.google.com/store/apps/details?id=com.itipton.portugueseverbs.pro",
                shadowOf(moreApps).getNextStartedActivity().getDataString());
    }
}
