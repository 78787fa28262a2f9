/*
 * Feeds a conjugation table to a ListView in three row kinds: section headers, empty slots for
 * native ads, and pronoun/verb rows. A verb row with audio gets a play button that speaks "pronoun
 * verb" through one TextToSpeech engine. The constructor sets that engine's voice locale and
 * speech rate from preferences, and shutdown releases it. playAudio may warn about low volume at
 * most once a day, then ties the engine's progress callbacks to the pressed button so its loading
 * animation follows the speech. Only one button animates at a time, tracked in lastButton.
 */
package verbs.itipton.com.verbconjugationsandroid.fragments;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.BitmapFactory;
import android.media.AudioManager;
import android.os.Handler;
import android.speech.tts.TextToSpeech;
import android.speech.tts.UtteranceProgressListener;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.FrameLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.core.content.ContextCompat;

import br.com.simplepass.loadingbutton.customViews.CircularProgressButton;
import br.com.simplepass.loadingbutton.presentation.State;

import java.util.HashMap;
import java.util.List;
import java.util.Locale;

import verbs.itipton.com.verbconjugationsandroid.R;
import verbs.itipton.com.verbconjugationsandroid.fragments.display.ConjugationHeader;
import verbs.itipton.com.verbconjugationsandroid.fragments.display.ConjugationItem;
import verbs.itipton.com.verbconjugationsandroid.fragments.display.ConjugationNativeAd;
import verbs.itipton.com.verbconjugationsandroid.fragments.display.ConjugationValue;
import verbs.itipton.com.verbconjugationsandroid.utils.AppUtils;

public class ConjugationsArrayAdapter extends ArrayAdapter<ConjugationItem> {
    private final Activity context;
    private final List<ConjugationItem> conjugations;
    private ConjugationsFragment.ConjugationType selectedConjugationType;
    private String selectedVerbLanguage;
    /**
     * The button of the most recent playAudio call; the next call reverts its animation if it is
     * still spinning.
     */
    private CircularProgressButton lastButton;

    /**
     * One engine shared by every row; it stays held until shutdown() is called.
     */
    private TextToSpeech textToSpeech;

    public ConjugationsArrayAdapter(Activity context, ConjugationsGroupFragment parentFragment,
                                    List<ConjugationItem> conjugations, ConjugationsFragment.ConjugationType selectedConjugationType,
                                    String selectedVerbLanguage) {
        super(context, R.layout.conjugation_item, conjugations);
        this.context = context;
        this.conjugations = conjugations;
        this.selectedConjugationType = selectedConjugationType;
        this.selectedVerbLanguage = selectedVerbLanguage;
        SharedPreferences preferences = context.getSharedPreferences(AppUtils.getPreferencesKey(context), Context.MODE_PRIVATE);
        // Resolved before the engine is made so the init callback can capture it as a final local;
        // the callback runs later, after initialisation.
        final Locale locale = getLocale();
        textToSpeech = new TextToSpeech(context, new TextToSpeech.OnInitListener() {
            @Override
            public void onInit(int status) {
                // When init fails or no locale matches, the language is left unset, so the engine
                // keeps its own default voice.
                if (status != TextToSpeech.ERROR) {
                    if (locale != null) {
                        textToSpeech.setLanguage(locale);
                    }
                }
            }
        });
        // Stored as a percentage: the default 100 gives rate 1.0 and 150 gives 1.5.
        textToSpeech.setSpeechRate(((float)preferences.getInt("audio_speed", 100))/100);
    }
    
    /**
     * Picks the voice from the app's verb language, with the "audio_version" preference choosing a
     * regional accent where one exists. An unknown value falls to the default branch, e.g. "uk"
     * gives en_GB. It returns null for a language that has no branch here.
     */
    private Locale getLocale() {
        SharedPreferences preferences = context.getSharedPreferences(AppUtils.getPreferencesKey(context), Context.MODE_PRIVATE);
        String audioVersion = preferences.getString("audio_version", AppUtils.getDefaultAudioCountryVersion(context));

        if (AppUtils.isEnglish(context)) {
            if ("us".equals(audioVersion)) {
                return new Locale("en", "US");
            } else { // by default use uk version
                return new Locale("en", "GB");
            }
        } else if (AppUtils.isFrench(context)) {
            return Locale.FRENCH;
        } else if (AppUtils.isGerman(context)) {
            return Locale.GERMAN;
        } else if (AppUtils.isItalian(context)) {
            return Locale.ITALIAN;
        } else if (AppUtils.isPortuguese(context)) {
            if ("brazil".equals(audioVersion)) {
                return new Locale("pt", "BR");
            } else { // Use european portuguese otherwise
                return new Locale("pt", "PT");
            }
        } else if (AppUtils.isSpanish(context)) {
            if ("castilian".equals(audioVersion)) {
                return new Locale("es", "ES");
            } else { // Use latin american version by default
                return new Locale("es", "US");
            }
        }
        
        return null;
    }

    /**
     * These ids must stay below getViewTypeCount() (3) so the ListView only recycles a row into a
     * position of the same kind.
     */
    @Override
    public int getItemViewType(int position) {
        ConjugationItem item = conjugations.get(position);
        if (item instanceof ConjugationHeader) {
            return 0;
        } else if (item instanceof ConjugationNativeAd) {
            return 1;
        } else {
            return 2;
        }
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        final ConjugationItem conjugation = this.conjugations.get(position);
        // A recycled convertView always has the layout of this position's view type, so a new view
        // is only inflated when none is passed in.
        if (convertView == null) {
            LayoutInflater inflater = context.getLayoutInflater();
            // An ad row (type 1) gets an empty container, the slot a native ad is placed in.
            if (getItemViewType(position) == 0) {
                convertView = inflater.inflate(R.layout.conjugation_header, parent, false);
            } else if (getItemViewType(position) == 2) {
                convertView = inflater.inflate(R.layout.conjugation_item, parent, false);
            } else {
                convertView = new FrameLayout(context);
            }
        }

        if (conjugation instanceof ConjugationHeader) {
            TextView headerView = convertView.findViewById(R.id.conj_header);
            if (headerView != null) {
                headerView.setText(((ConjugationHeader) conjugation).header);
            }
        } else if (conjugation instanceof ConjugationValue) {
            final ConjugationValue item = (ConjugationValue) conjugation;
            TextView pronounView = convertView.findViewById(R.id.pronoun);
            TextView verbView = convertView.findViewById(R.id.verb);
            if (pronounView != null && verbView != null) {
                pronounView.setText(item.pronoun);
                verbView.setText(item.verb);
            }
            // The listener is set again on every bind because a recycled row's button would
            // otherwise still speak the item it showed before.
            final CircularProgressButton button = convertView.findViewById(R.id.audio_play_button);
            if (!item.hasAudio()) {
                button.setVisibility(View.GONE);
            } else {
                button.setVisibility(View.VISIBLE);
                button.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        playAudio(button, item);
                    }
                });
            }
        }
        return convertView;
    }
    
    /**
     * Matches the three ids returned by getItemViewType: 0, 1 and 2.
     */
    @Override
    public int getViewTypeCount() {
        return 3;
    }

    /**
     * Releases the TextToSpeech engine; the adapter speaks no more after this.
     */
    public void shutdown() {
        textToSpeech.shutdown();
    }

    /**
     * Speaks one conjugation and drives the given button's animation: onStart begins the spinner,
     * onDone shows a tick for one second, and onError stops the spinner.
     */
    public void playAudio(final CircularProgressButton button, ConjugationValue value) {
        // Stops a spinner left running when another row is played before the first utterance
        // finished.
        if (lastButton != null && lastButton.getState() == State.PROGRESS) {
            lastButton.revertAnimation();
        }

        lastButton = button;
        
        // Verify if the sound set volume is too low
        AudioManager audioManager = (AudioManager) context.getSystemService(Context.AUDIO_SERVICE);
        if (audioManager != null) {
            int actualVolume = audioManager.getStreamVolume(AudioManager.STREAM_MUSIC);
            int maxVolume = audioManager.getStreamMaxVolume(AudioManager.STREAM_MUSIC);
            // Example: volume 3 of a maximum of 15 gives 0.2, which counts as low because the
            // check uses less than or equal.
            double volumePercentage = (double) actualVolume / maxVolume;
            SharedPreferences sharedPref = context.getSharedPreferences(
                    AppUtils.getPreferencesKey(context), Context.MODE_PRIVATE);
            // When no warning has been stored, the default is exactly 24 hours ago, so the first
            // low-volume play warns at once; after a warning, the next one waits a full day.
            long lastTimeAudioWarning = sharedPref.getLong("time_audio_warning", System.currentTimeMillis() - 1000L * 60 * 60 * 24);
            if (volumePercentage <= 0.2 && System.currentTimeMillis() - lastTimeAudioWarning >= 1000 * 60 * 60 * 24) {
                Toast.makeText(context, R.string.volume_low_warning, Toast.LENGTH_LONG).show();
                SharedPreferences.Editor sharedPrefEditor = context.getSharedPreferences(
                        AppUtils.getPreferencesKey(context), Context.MODE_PRIVATE).edit();
                sharedPrefEditor.putLong("time_audio_warning", System.currentTimeMillis());
                sharedPrefEditor.apply();
            }
        }

        // The engine holds a single listener, so each call replaces it with one bound to this
        // button; callbacks from an earlier utterance then act on the new button.
        textToSpeech.setOnUtteranceProgressListener(new UtteranceProgressListener() {
            @Override
            public void onStart(String utteranceId) {
                // TextToSpeech calls these methods off the main thread, so every button change is
                // posted to the UI thread.
                context.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        if (button == null) {
                            return;
                        }
                        button.startAnimation();
                    }
                });
            }

            @Override
            public void onDone(String utteranceId) {
                context.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        if (button == null) {
                            return;
                        }
                        button.doneLoadingAnimation(ContextCompat.getColor(getContext(), R.color.colorPrimary),
                                BitmapFactory.decodeResource(context.getResources(), R.drawable.ic_done_white_48dp));
                        // Created inside runOnUiThread, so the Handler uses the main looper and
                        // the revert runs on the UI thread one second after the tick appears.
                        new Handler().postDelayed(new Runnable() {
                            public void run() {
                                button.revertAnimation();
                            }
                        }, 1000);
                    }
                });
            }

            @Override
            public void onError(String utteranceId) {
                context.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        if (button == null) {
                            return;
                        }
                        // Reverts only while the spinner is running, so an error that comes after
                        // the tick or a revert leaves the button alone.
                        if (button.getState() == State.PROGRESS) {
                            button.revertAnimation();
                        }
                    }
                });
            }
        });
        String conjugationValue = String.format("%s %s", value.pronoun, value.verb);
        // An elided pronoun is joined with no space, e.g. "j'" and "aime" become "j'aime" rather
        // than "j' aime".
        if (value.pronoun != null && value.pronoun.endsWith("\'")) {
            conjugationValue = String.format("%s%s", value.pronoun, value.verb);
        }
        HashMap<String, String> params = new HashMap<String, String>();
        // The progress listener is only called for utterances given an id; a fixed id is enough
        // because each call flushes the queue.
        params.put(TextToSpeech.Engine.KEY_PARAM_UTTERANCE_ID, "UniqueID");
        // QUEUE_FLUSH drops whatever is still being spoken, and trim() removes the leading space
        // left by an empty pronoun, e.g. " aime" becomes "aime".
        textToSpeech.speak(conjugationValue.trim(), TextToSpeech.QUEUE_FLUSH, params);
    }
}
