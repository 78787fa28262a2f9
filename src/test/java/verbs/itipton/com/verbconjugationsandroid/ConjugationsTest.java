package verbs.itipton.com.verbconjugationsandroid;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.media.AudioManager;
import android.os.Bundle;
import android.speech.tts.TextToSpeech;
import android.widget.ListAdapter;
import android.widget.ListView;

import androidx.fragment.app.Fragment;
import androidx.viewpager.widget.ViewPager;

import com.google.android.material.tabs.TabLayout;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowTextToSpeech;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Locale;
import java.util.concurrent.TimeUnit;

import br.com.simplepass.loadingbutton.customViews.CircularProgressButton;
import br.com.simplepass.loadingbutton.presentation.State;
import verbs.itipton.com.verbconjugationsandroid.fragments.ConjugationsArrayAdapter;
import verbs.itipton.com.verbconjugationsandroid.fragments.ConjugationsFragment;
import verbs.itipton.com.verbconjugationsandroid.fragments.ConjugationsGroupFragment;
import verbs.itipton.com.verbconjugationsandroid.fragments.display.ConjugationHeader;
import verbs.itipton.com.verbconjugationsandroid.fragments.display.ConjugationItem;
import verbs.itipton.com.verbconjugationsandroid.fragments.display.ConjugationNativeAd;
import verbs.itipton.com.verbconjugationsandroid.fragments.display.ConjugationValue;
import verbs.itipton.com.verbconjugationsandroid.utils.IntentUtils;

@RunWith(RobolectricTestRunner.class)
public class ConjugationsTest {

    private ConjugationsActivity open(long verbId, String verb, String localised) {
        Intent intent = IntentUtils.createVerbViewIntent(RuntimeEnvironment.getApplication(), 0, verbId, verb, localised, false);
        return Robolectric.buildActivity(ConjugationsActivity.class, intent).setup().get();
    }

    /** The rows of the tab at this position, headers in brackets, once its conjugations have loaded. */
    private List<String> tab(ConjugationsActivity activity, int position) {
        ((ViewPager) activity.findViewById(R.id.conjugations_viewpager)).setCurrentItem(position);
        ShadowLooper.idleMainLooper();
        for (Fragment fragment : TestSupport.fragments(activity.getSupportFragmentManager())) {
            if (fragment instanceof ConjugationsGroupFragment && fragment.getArguments().getInt("conj_type") == (position == 3 ? 4 : position)) {
                ListView list = ((ConjugationsGroupFragment) fragment).getListView();
                TestSupport.waitFor(() -> !list.getAdapter().isEmpty());
                List<String> rows = new ArrayList<>();
                for (int i = 0; i < list.getAdapter().getCount(); i++) {
                    Object item = list.getAdapter().getItem(i);
                    rows.add(item instanceof ConjugationHeader ? "[" + ((ConjugationHeader) item).header + "]"
                            : (((ConjugationValue) item).pronoun + " " + ((ConjugationValue) item).verb).replace("null ", ""));
                }
                return rows;
            }
        }
        throw new AssertionError("No tab " + position);
    }

    private static List<String> headers(List<String> rows) {
        List<String> headers = new ArrayList<>();
        for (String row : rows) {
            if (row.startsWith("[")) {
                headers.add(row);
            }
        }
        return headers;
    }

    @Test
    public void openingAVerbFillsEveryTabAndRecordsItInHistory() {
        ConjugationsActivity activity = open(2, "falar", "to speak");

        assertEquals("falar (to speak)", activity.getSupportActionBar().getTitle());
        TabLayout tabs = activity.findViewById(R.id.sliding_tabs);
        assertEquals("Indicative", tabs.getTabAt(0).getText());
        assertEquals("Other", tabs.getTabAt(3).getText());
        List<String> indicative = tab(activity, 0);
        assertEquals("[[Present], eu falo, tu falas, ele/ela/você fala, nós falamos, vós falais, eles/elas/vocês falam, [Imperfect]]",
                indicative.subList(0, 8).toString());
        assertEquals("[[Present], [Imperfect], [Preterite], [Pluperfect], [Future], [Present perfect], [Past perfect], [Future perfect]]",
                headers(indicative).toString());
        assertEquals(6, headers(tab(activity, 1)).size());
        assertEquals("[[Conditional], [Conditional perfect]]", headers(tab(activity, 2)).toString());
        List<String> other = tab(activity, 3);
        assertEquals(5, headers(other).size());
        assertTrue(other.toString().endsWith("[Past participle], falado, [Gerund], falando]"));

        Cursor history = activity.getContentResolver().query(VerbContentProvider.HISTORY_URI, new String[]{"history.verbid"}, null, null, null);
        assertTrue(history.moveToFirst());
        assertEquals(2, history.getLong(0));
    }

    @Test
    public void tenseNamesCanBeInPortuguese() {
        TestSupport.prefs().edit().putBoolean("descriptions_translated", false).commit();

        ConjugationsActivity activity = open(5, "ser", "to be");
        List<String> indicative = tab(activity, 0);

        assertEquals("[[Presente], eu sou]", indicative.subList(0, 2).toString());
        assertEquals("[Pretérito perfeito]", headers(indicative).get(2));
        shadowOf(activity).clickMenuItem(R.id.menu_sms);
        String sms = shadowOf(activity).getNextStartedActivity().<Intent>getParcelableExtra(Intent.EXTRA_INTENT).getStringExtra("sms_body");
        assertTrue(sms.contains("Pretérito perfeito\n\neu fui\n"));
    }

    @Test
    public void exportsEmailSmsClipboardAndShare() {
        ConjugationsActivity activity = open(2, "falar", "to speak");
        tab(activity, 0);

        shadowOf(activity).clickMenuItem(R.id.menu_email);
        Intent email = shadowOf(activity).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals("text/html", email.getType());
        assertEquals("Conjugations of falar (to speak)", email.getStringExtra(Intent.EXTRA_SUBJECT));
        assertTrue(email.getCharSequenceExtra(Intent.EXTRA_TEXT).toString().contains("eu falei"));

        shadowOf(activity).clickMenuItem(R.id.menu_sms);
        String sms = shadowOf(activity).getNextStartedActivity().<Intent>getParcelableExtra(Intent.EXTRA_INTENT).getStringExtra("sms_body");
        assertTrue(sms.contains("=== Indicative ===\n\nPresent\n\neu falo\n"));
        // Each tense is headed once, by its own name.
        assertTrue(sms.contains("Preterite\n\neu falei\n"));
        assertEquals(sms.indexOf("Present perfect\n"), sms.lastIndexOf("Present perfect\n"));

        shadowOf(activity).clickMenuItem(R.id.menu_copy);
        ClipboardManager clipboard = (ClipboardManager) activity.getSystemService(Context.CLIPBOARD_SERVICE);
        assertEquals(sms, clipboard.getPrimaryClip().getItemAt(0).getText().toString());

        assertTrue(shadowOf(activity).getOptionsMenu().findItem(R.id.menu_item_share).isVisible());
    }

    @Test
    public void exportStillReachesTheShownTabAfterRotation() {
        Intent intent = IntentUtils.createVerbViewIntent(RuntimeEnvironment.getApplication(), 0, 2, "falar", "to speak", false);
        ActivityController<ConjugationsActivity> controller = Robolectric.buildActivity(ConjugationsActivity.class, intent).setup();
        tab(controller.get(), 0);

        controller.recreate();
        tab(controller.get(), 0);

        shadowOf(controller.get()).clickMenuItem(R.id.menu_sms);
        String sms = shadowOf(controller.get()).getNextStartedActivity().<Intent>getParcelableExtra(Intent.EXTRA_INTENT).getStringExtra("sms_body");
        assertTrue(sms.contains("eu falo"));
    }

    @Test
    public void anAdSlotRowGetsAView() {
        ConjugationsActivity activity = open(2, "falar", "to speak");
        List<ConjugationItem> rows = Arrays.asList(new ConjugationHeader("Present"), new ConjugationNativeAd());
        ConjugationsArrayAdapter adapter = new ConjugationsArrayAdapter(activity, null, rows,
                ConjugationsFragment.ConjugationType.CONJUGATIONS_IND, "falar");

        assertNotNull(adapter.getView(1, null, new ListView(activity)));
    }

    @Test
    public void audioButtonSpeaksTheFormWithTheChosenVoiceAndSpeed() {
        TestSupport.prefs().edit().putString("audio_version", "brazil").putInt("audio_speed", 50).commit();
        AudioManager audio = (AudioManager) RuntimeEnvironment.getApplication().getSystemService(Context.AUDIO_SERVICE);
        audio.setStreamVolume(AudioManager.STREAM_MUSIC, 1, 0);
        ConjugationsActivity activity = open(2, "falar", "to speak");
        tab(activity, 0);
        ListView list = activity.findViewById(R.id.conjugations_viewpager).findViewById(android.R.id.list);
        ListAdapter adapter = list.getAdapter();
        CircularProgressButton button = adapter.getView(1, null, list).findViewById(R.id.audio_play_button);

        button.performClick();

        TextToSpeech textToSpeech = ReflectionHelpers.getField(adapter, "textToSpeech");
        ShadowTextToSpeech speech = shadowOf(textToSpeech);
        speech.getOnInitListener().onInit(TextToSpeech.SUCCESS);
        assertEquals("eu falo", speech.getLastSpokenText());
        assertEquals(new Locale("pt", "BR"), speech.getCurrentLanguage());
        Bundle params = ReflectionHelpers.getField(textToSpeech, "mParams");
        assertEquals(50, params.getInt(TextToSpeech.Engine.KEY_PARAM_RATE));
        assertEquals(activity.getString(R.string.volume_low_warning), ShadowToast.getTextOfLatestToast());

        // The engine has reported the utterance started and done: the button shows done for a second.
        ShadowLooper.idleMainLooper();
        assertEquals(State.DONE, button.getState());
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
        assertEquals(State.IDLE, button.getState());
    }
}
