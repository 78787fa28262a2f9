/*
 * Shows one tab of a verb's conjugation table. On view creation it reads the tab type and verb
 * from the fragment arguments, sets up an optional banner, registers for "TAB.REFRESH" broadcasts
 * and starts a cursor loader against the app's content provider. When the cursor arrives,
 * onLoadFinished sorts the rows into one list per conjugation type id. updateList then turns the
 * lists that belong to this tab's type into header, value and optional native-ad items for the
 * adapter. The same lists feed Export for SMS, email, clipboard and HTML sharing, and the host
 * activity gets a fresh share intent after each load. A refresh broadcast replaces the verb fields
 * and restarts the loader, so the whole flow repeats for the new verb.
 */
package verbs.itipton.com.verbconjugationsandroid.fragments;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.os.Debug;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ListView;

import androidx.fragment.app.ListFragment;
import androidx.loader.app.LoaderManager;
import androidx.loader.content.CursorLoader;
import androidx.loader.content.Loader;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.AdView;
import com.google.firebase.analytics.FirebaseAnalytics;
import com.google.firebase.remoteconfig.FirebaseRemoteConfig;

import java.util.ArrayList;
import java.util.List;

import verbs.itipton.com.verbconjugationsandroid.ConjugationsActivity;
import verbs.itipton.com.verbconjugationsandroid.Export;
import verbs.itipton.com.verbconjugationsandroid.IndexActivity;
import verbs.itipton.com.verbconjugationsandroid.R;
import verbs.itipton.com.verbconjugationsandroid.fragments.display.ConjugationHeader;
import verbs.itipton.com.verbconjugationsandroid.fragments.display.ConjugationItem;
import verbs.itipton.com.verbconjugationsandroid.fragments.display.ConjugationNativeAd;
import verbs.itipton.com.verbconjugationsandroid.fragments.display.ConjugationValue;
import verbs.itipton.com.verbconjugationsandroid.utils.AppUtils;

/**
 * List fragment that is also its own loader callback, so the cursor lifecycle is driven by
 * onCreateLoader, onLoadFinished and onLoaderReset below.
 */
public class ConjugationsGroupFragment extends ListFragment implements LoaderManager.LoaderCallbacks<Cursor> {

    /**
     * Selects which Export action doExport runs; each value maps to exactly one Export call.
     */
    enum ExportType {SMS, EMAIL, CLIPBOARD}

    /**
     * Created only when AppUtils.shouldShowAds allows it, and otherwise stays null, which is why
     * every lifecycle method checks it before use.
     */
    private AdView adView;
    private FirebaseAnalytics mFirebaseAnalytics;
    /**
     * Read once in onCreateView and held for the life of the view. It is true only for non-pro
     * users when the remote config flag "is_native_ads" is on.
     */
    private boolean useNativeAds = false;

    /**
     * The only loader id that onCreateLoader answers; initLoader and restartLoader both pass it.
     */
    private static final int URL_LOADER = 0;
    private ConjugationsArrayAdapter mAdapter;

    /**
     * Decides which group of conjugation lists updateList shows. It is set once from the
     * argument's ordinal and never changed by a refresh.
     */
    private ConjugationsFragment.ConjugationType selectedConjugationType;
    /**
     * -1 means no id is known yet; onCreateLoader then falls back to the id in the arguments.
     */
    private long selectedVerbId;
    private String selectedVerbLocalised;
    private String selectedVerbLanguage;

    /**
     * One list per conjugation type id. onLoadFinished clears and refills them all on each load,
     * and updateList, doExport and getHtmlShareIntent read whatever the last load left in them.
     * They are empty until the first load finishes.
     */
    private List<ConjugationValue> participo = new ArrayList<>();
    private List<ConjugationValue> gerundio = new ArrayList<>();

    private List<ConjugationValue> indicativoPresente = new ArrayList<>();
    private List<ConjugationValue> indicativoPerfeito = new ArrayList<>();
    private List<ConjugationValue> indicativoImperfeito = new ArrayList<>();
    private List<ConjugationValue> indicativoMaisQuePerfeito = new ArrayList<>();
    private List<ConjugationValue> indicativoFuturo = new ArrayList<>();
    private List<ConjugationValue> indicativoFuturoAnterior = new ArrayList<>();
    private List<ConjugationValue> indicativoPretrito = new ArrayList<>();
    private List<ConjugationValue> indicativoMaisQuePerfeito2 = new ArrayList<>();

    private List<ConjugationValue> subjuntivoPresente = new ArrayList<>();
    private List<ConjugationValue> subjuntivoPerfeito = new ArrayList<>();
    private List<ConjugationValue> subjuntivoImperfeito = new ArrayList<>();
    private List<ConjugationValue> subjuntivoMaisQuePerfeito = new ArrayList<>();
    private List<ConjugationValue> subjuntivoFuturo = new ArrayList<>();
    private List<ConjugationValue> subjuntivoFuturoAnterior = new ArrayList<>();

    private List<ConjugationValue> condicional = new ArrayList<>();
    private List<ConjugationValue> condicionalPerfecto = new ArrayList<>();

    private List<ConjugationValue> imperativoAfirmativo = new ArrayList<>();
    private List<ConjugationValue> imperativoNegativo = new ArrayList<>();


    private List<ConjugationValue> infinitivoPessoalPresente = new ArrayList<>();
    private List<ConjugationValue> infinitivoPessoalPerfeito = new ArrayList<>();

    // Receive the message to change the language and refresh the conjugations table
    private BroadcastReceiver receiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // Only "TAB.REFRESH" is acted on. A missing "selectedVerbId" extra becomes -1, which
            // makes onCreateLoader use the argument id. Missing string extras become null.
            String action = intent.getAction();
            if ("TAB.REFRESH".equals(action)) {
                ConjugationsGroupFragment.this.selectedVerbId = intent.getLongExtra("selectedVerbId", -1);
                ConjugationsGroupFragment.this.selectedVerbLanguage = intent.getStringExtra("selectedVerbLanguage");
                ConjugationsGroupFragment.this.selectedVerbLocalised = intent.getStringExtra("selectedVerbLocalised");
                // The fields must be set before refreshList, because restartLoader leads to
                // onCreateLoader reading selectedVerbId.
                ConjugationsGroupFragment.this.refreshList();
            }
        }
    };

    /**
     * Builds the view, then wires ads, the broadcast receiver, the arguments, analytics, the
     * adapter and the loader, in that order. The fields read from the arguments must be set before
     * the adapter is built, since it receives selectedConjugationType and selectedVerbLanguage.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        // Inflate the layout for this fragment
        View v = inflater.inflate(R.layout.conjugations_list_fragment,null);

        // setup the layout of the banner ad
        final FrameLayout adContainerView = v.findViewById(R.id.ad_view_container);
        // When ads are not shown the container is hidden, so it takes no space, and adView stays
        // null.
        if (!AppUtils.shouldShowAds(getActivity())) {
            adContainerView.setVisibility(View.GONE);
        } else {
            // A fixed unit id is used while a debugger is attached; otherwise the id comes from
            // string resources.
            adView = new AdView(getActivity());
            if (Debug.isDebuggerConnected()) {
                adView.setAdUnitId("ca-app-pub-3940256099942544/6300978111");
            } else {
                adView.setAdUnitId(getString(R.string.banner_ad_unit_id));
            }
            adContainerView.addView(adView);
            // The view must be added to the container before loadBanner sizes it and requests an
            // ad.
            loadBanner();
        }

       // Computed here so that updateList can insert ConjugationNativeAd items between groups.
       useNativeAds = !AppUtils.isPro(getActivity()) && FirebaseRemoteConfig.getInstance().getBoolean("is_native_ads");

        // receive any message from the main activity that the verb is changing
        getActivity().registerReceiver(receiver, new IntentFilter("TAB.REFRESH"));

        // Arguments are created when this fragment instance is created.
        Bundle args = getArguments();
        // The arguments must be present, since getArguments is dereferenced directly. The stored
        // int must be a valid ordinal of ConjugationType, otherwise the values()[typeIndex] lookup
        // below throws ArrayIndexOutOfBoundsException.
        int typeIndex = args.getInt(ConjugationsFragment.CONJUGATIONS_TYPE_KEY);
        // Defaults to -1 when the key is absent; onCreateLoader reads the same key again as its
        // fallback.
        selectedVerbId = args.getLong(ConjugationsFragment.CONJUGATIONS_VERB_ID_KEY, -1);
        this.selectedConjugationType = ConjugationsFragment.ConjugationType.values()[typeIndex];
        this.selectedVerbLocalised = args.getString(ConjugationsFragment.CONJUGATIONS_VERB_LOCALISED);
        this.selectedVerbLanguage = args.getString(ConjugationsFragment.CONJUGATIONS_VERB_LANGUAGE);

        // Obtain the FirebaseAnalytics instance.
        mFirebaseAnalytics = FirebaseAnalytics.getInstance(getActivity());
        Bundle bundle = new Bundle();
        // Logs one "conjugation_tab" event per view creation, naming the tab by its enum constant
        // name.
        bundle.putString("name", this.selectedConjugationType.name());
        mFirebaseAnalytics.logEvent("conjugation_tab", bundle);

        // Create the array adapter, initially empty
        List<ConjugationItem> empty = new ArrayList<>();
        // The adapter starts empty and is filled only by updateList. After it is attached to the
        // list, initLoader either reuses an existing loader with id URL_LOADER or creates one
        // through onCreateLoader with these same arguments.
        mAdapter = new ConjugationsArrayAdapter(getActivity(), this, empty, selectedConjugationType, selectedVerbLanguage);
        ListView lv = v.findViewById(android.R.id.list);
        lv.setAdapter(mAdapter);

        // Prepare the loader.  Either re-connect with an existing one, or start a new one.
        getLoaderManager().initLoader(URL_LOADER, args, this);

        return v;
    }

    /**
     * Pro users get an early return, so no request is made, although the container stays visible
     * and the AdView has already been added.
     */
    private void loadBanner() {
        if (AppUtils.isPro(getActivity())) {
            return;
        }

        // Create an ad request.
        AdRequest adRequest = new AdRequest.Builder().build();

        // Get the adSize
        AdSize adSize = AppUtils.getAdSize(getActivity());

        // Set the adSize for the AdView.
        adView.setAdSize(adSize);

        // Start loading the ad in the background.
        adView.loadAd(adRequest);
    }

    @Override
    public void onPause() {
        // adView is null whenever ads were disabled in onCreateView.
        if (adView != null) {
            adView.pause();
        }
        // The ad is paused before the superclass pause, the mirror of onResume, which resumes it
        // only after the superclass.
        super.onPause();
    }

    @Override
    public void onResume() {
        super.onResume();
        if (adView != null) {
            adView.resume();
        }
    }

    /** Called before the fragment is destroyed. */
    @Override
    public void onDestroy() {
        // Destroy the AdView.
        if (adView != null) {
            // Frees the AdView when the fragment itself ends, which is later than onDestroyView.
            adView.destroy();
        }
        super.onDestroy();
    }

    @Override
    public void onDestroyView() {
        // This pairs with onCreateView. Each view creation registers the receiver on the activity
        // once, and each view teardown unregisters it, so a recreated view does not leave a second
        // registration behind.
        super.onDestroyView();
        // because the receiver is registering on the activity, it should be removed when the view is removed
        getActivity().unregisterReceiver(receiver);
        // The adapter, and its TextToSpeech engine, were made with this view.
        mAdapter.shutdown();
    }

    /**
     * Refresh the list with the new verb / language settings
     */
    public void refreshList() {
        // If this fragment is not in the activity anymore just return
        if (!isAdded()) {
            // A broadcast can arrive after the fragment has been removed. The check skips the
            // loader restart and getArguments use in that state and logs under the "TLC" tag.
            Log.i("TLC", "Cannot be refreshed. Fragment not in activity");
            return;
        }
        Bundle args = getArguments();
        // restartLoader drops the current loader and calls onCreateLoader again. The original
        // arguments are passed, but they are only a fallback there; the verb id updated by the
        // receiver takes precedence.
        getLoaderManager().restartLoader(URL_LOADER, args, this);
    }

    /**
     * Each of these three public entry points passes one ExportType to doExport, so all of them
     * export the lists from the most recent load.
     */
    public void sendSms() {
        doExport(ExportType.SMS);
    }

    public void sendEmail() {
        doExport(ExportType.EMAIL);
    }

    public void copyTextClipboard() {
        doExport(ExportType.CLIPBOARD);
    }

    /**
     * Builds a new Export from the current field values on every call, so a verb changed by a
     * refresh is exported only after its load has refilled the lists.
     */
    private void doExport(ExportType exportType) {
        Export export = new Export(getActivity(), selectedVerbLocalised, selectedVerbLanguage, participo, gerundio,
                indicativoPresente, indicativoPerfeito, indicativoImperfeito, indicativoMaisQuePerfeito, indicativoFuturo, indicativoFuturoAnterior, indicativoPretrito,
                indicativoMaisQuePerfeito2,
                subjuntivoPresente, subjuntivoPerfeito, subjuntivoImperfeito, subjuntivoMaisQuePerfeito, subjuntivoFuturo, subjuntivoFuturoAnterior,
                condicional, condicionalPerfecto, imperativoAfirmativo, imperativoNegativo, infinitivoPessoalPresente);

        // The switch covers all three ExportType values, so every call reaches one Export method.
        switch (exportType) {
            case SMS:
                export.sendSMS();
                break;
            case EMAIL:
                export.sendEmail();
                break;
            case CLIPBOARD:
                export.copyVerbToClipboard();
                break;
        }
    }

    /**
     * Method used to setup the sharing html intent.
     */
    public Intent getHtmlShareIntent() {
        // Uses the same arguments as doExport. updateList calls it after each load, so the intent
        // reflects the lists just filled.
        Export export = new Export(getActivity(), selectedVerbLocalised, selectedVerbLanguage, participo, gerundio,
                indicativoPresente, indicativoPerfeito, indicativoImperfeito, indicativoMaisQuePerfeito, indicativoFuturo, indicativoFuturoAnterior, indicativoPretrito,
                indicativoMaisQuePerfeito2,
                subjuntivoPresente, subjuntivoPerfeito, subjuntivoImperfeito, subjuntivoMaisQuePerfeito, subjuntivoFuturo, subjuntivoFuturoAnterior,
                condicional, condicionalPerfecto, imperativoAfirmativo, imperativoNegativo, infinitivoPessoalPresente);

        return export.getHtmlShareIntent();
    }

    /**
     * This method should be called after the cursor with the data is loaded
     */
    public void updateList() {
        // The flat item list the adapter will show: for each non-empty group a ConjugationHeader,
        // followed by that group's ConjugationValue rows.
        ArrayList<ConjugationItem> conjugations = new ArrayList<>();

        // whether to show the English translations or not
        SharedPreferences pref = getActivity().getSharedPreferences(AppUtils.getPreferencesKey(getActivity()), Context.MODE_PRIVATE);
        // Defaults to true when the preference has never been set. True picks the translated
        // heading strings, false the "_portuguese" ones.
        boolean translationsEnabled = pref.getBoolean("descriptions_translated", true);

        // Only the branch for this tab's type runs. A type outside these four leaves the list
        // empty, so the adapter is cleared and shows nothing.
        if (selectedConjugationType == ConjugationsFragment.ConjugationType.CONJUGATIONS_IND) {

            if (!indicativoPresente.isEmpty()) {
                conjugations.add(new ConjugationHeader(translationsEnabled ? getString(R.string.indicativoPresente) : getString(R.string.indicativoPresente_portuguese)));
                conjugations.addAll(indicativoPresente);
            }

            // Ad items are added whether or not the neighbouring groups are empty. For example, an
            // indicative tab with every list filled yields Presente, ad, Imperfeito, Pretrito,
            // MaisQuePerfeito2, Futuro, ad, Perfeito, MaisQuePerfeito, FuturoAnterior.
            if (useNativeAds) {
                conjugations.add(new ConjugationNativeAd());
            }

            if (!indicativoImperfeito.isEmpty()) {
                conjugations.add(new ConjugationHeader(translationsEnabled ? getString(R.string.indicativoImperfeito) : getString(R.string.indicativoImperfeito_portuguese)));
                conjugations.addAll(indicativoImperfeito);
            }

            if (!indicativoPretrito.isEmpty()) {
                conjugations.add(new ConjugationHeader(translationsEnabled ? getString(R.string.indicativoPretrito) : getString(R.string.indicativoPretrito_portuguese)));
                conjugations.addAll(indicativoPretrito);
            }

            if (!indicativoMaisQuePerfeito2.isEmpty()) {
                conjugations.add(new ConjugationHeader(translationsEnabled ? getString(R.string.indicativoMaisQuePerfeito2) : getString(R.string.indicativoMaisQuePerfeito2_portuguese)));
                conjugations.addAll(indicativoMaisQuePerfeito2);
            }

            if (!indicativoFuturo.isEmpty()) {
                conjugations.add(new ConjugationHeader(translationsEnabled ? getString(R.string.indicativoFuturo) : getString(R.string.indicativoFuturo_portuguese)));
                conjugations.addAll(indicativoFuturo);
            }

            if (useNativeAds) {
                conjugations.add(new ConjugationNativeAd());
            }

            if (!indicativoPerfeito.isEmpty()) {
                conjugations.add(new ConjugationHeader(translationsEnabled ? getString(R.string.indicativoPerfeito) : getString(R.string.indicativoPerfeito_portuguese)));
                conjugations.addAll(indicativoPerfeito);
            }

            if (!indicativoMaisQuePerfeito.isEmpty()) {
                conjugations.add(new ConjugationHeader(translationsEnabled ? getString(R.string.indicativoMaisQuePerfeito) : getString(R.string.indicativoMaisQuePerfeito_portuguese)));
                conjugations.addAll(indicativoMaisQuePerfeito);
            }

            if (!indicativoFuturoAnterior.isEmpty()) {
                conjugations.add(new ConjugationHeader(translationsEnabled ? getString(R.string.indicativoFuturoAnterior) : getString(R.string.indicativoFuturoAnterior_portuguese)));
                conjugations.addAll(indicativoFuturoAnterior);
            }

        } else if (selectedConjugationType == ConjugationsFragment.ConjugationType.CONJUGATIONS_SUB) {

            // Subjunctive order is Presente, ad, Imperfeito, Futuro, Perfeito, MaisQuePerfeito,
            // ad, FuturoAnterior, which differs from the order of the type ids.
            if (!subjuntivoPresente.isEmpty()) {
                conjugations.add(new ConjugationHeader(translationsEnabled ? getString(R.string.subjuntivoPresente) : getString(R.string.subjuntivoPresente_portuguese)));
                conjugations.addAll(subjuntivoPresente);
            }

            if (useNativeAds) {
                conjugations.add(new ConjugationNativeAd());
            }

            if (!subjuntivoImperfeito.isEmpty()) {
                conjugations.add(new ConjugationHeader(translationsEnabled ? getString(R.string.subjuntivoImperfeito) : getString(R.string.subjuntivoImperfeito_portuguese)));
                conjugations.addAll(subjuntivoImperfeito);
            }

            if (!subjuntivoFuturo.isEmpty()) {
                conjugations.add(new ConjugationHeader(translationsEnabled ? getString(R.string.subjuntivoFuturo) : getString(R.string.subjuntivoFuturo_portuguese)));
                conjugations.addAll(subjuntivoFuturo);
            }

            if (!subjuntivoPerfeito.isEmpty()) {
                conjugations.add(new ConjugationHeader(translationsEnabled ? getString(R.string.subjuntivoPerfeito) : getString(R.string.subjuntivoPerfeito_portuguese)));
                conjugations.addAll(subjuntivoPerfeito);
            }

            if (!subjuntivoMaisQuePerfeito.isEmpty()) {
                conjugations.add(new ConjugationHeader(translationsEnabled ? getString(R.string.subjuntivoMaisQuePerfeito) : getString(R.string.subjuntivoMaisQuePerfeito_portuguese)));
                conjugations.addAll(subjuntivoMaisQuePerfeito);
            }

            if (useNativeAds) {
                conjugations.add(new ConjugationNativeAd());
            }

            if (!subjuntivoFuturoAnterior.isEmpty()) {
                conjugations.add(new ConjugationHeader(translationsEnabled ? getString(R.string.subjuntivoFuturoAnterior) : getString(R.string.subjuntivoFuturoAnterior_portuguese)));
                conjugations.addAll(subjuntivoFuturoAnterior);
            }

        } else if (selectedConjugationType == ConjugationsFragment.ConjugationType.CONJUGATIONS_CON) {

            // The conditional tab holds at most two groups, with one ad slot between them.
            if (!condicional.isEmpty()) {
                conjugations.add(new ConjugationHeader(translationsEnabled ? getString(R.string.condicional) : getString(R.string.condicional_portuguese)));
                conjugations.addAll(condicional);
            }

            if (useNativeAds) {
                conjugations.add(new ConjugationNativeAd());
            }

            if (!condicionalPerfecto.isEmpty()) {
                conjugations.add(new ConjugationHeader(translationsEnabled ? getString(R.string.condicionalPerfecto) : getString(R.string.condicionalPerfecto_portuguese)));
                conjugations.addAll(condicionalPerfecto);
            }

        } else if (selectedConjugationType == ConjugationsFragment.ConjugationType.CONJUGATIONS_OTHER) {

            // This tab gathers the imperatives, infinitivoPessoalPresente, the participle and the
            // gerund. There is one ad slot, after the affirmative imperative.
            if (!imperativoAfirmativo.isEmpty()) {
                conjugations.add(new ConjugationHeader(translationsEnabled ? getString(R.string.imperativoAfirmativo) : getString(R.string.imperativoAfirmativo_portuguese)));
                conjugations.addAll(imperativoAfirmativo);
            }

            if (useNativeAds) {
                conjugations.add(new ConjugationNativeAd());
            }

            if (!imperativoNegativo.isEmpty()) {
                conjugations.add(new ConjugationHeader(translationsEnabled ? getString(R.string.imperativoNegativo) : getString(R.string.imperativoNegativo_portuguese)));
                conjugations.addAll(imperativoNegativo);
            }

            if (!infinitivoPessoalPresente.isEmpty()) {
                conjugations.add(new ConjugationHeader(translationsEnabled ? getString(R.string.infinitivoPessoalPresente) : getString(R.string.infinitivoPessoalPresente_portuguese)));
                conjugations.addAll(infinitivoPessoalPresente);
            }

            if (!participo.isEmpty()) {
                conjugations.add(new ConjugationHeader(translationsEnabled ? getString(R.string.participo) : getString(R.string.participo_portuguese)));
                conjugations.addAll(participo);
            }

            if (!gerundio.isEmpty()) {
                conjugations.add(new ConjugationHeader(translationsEnabled ? getString(R.string.gerundio) : getString(R.string.gerundio_portuguese)));
                conjugations.addAll(gerundio);
            }
        }

        // This is the same adapter set in onCreateView, fetched back through the list view.
        ConjugationsArrayAdapter adapter = (ConjugationsArrayAdapter) getListView().getAdapter();
        // Clearing first removes the previous verb's rows, so a refresh replaces the contents
        // rather than appending to them.
        adapter.clear();

        for (int i = 0; i < conjugations.size(); i++) {
           adapter.add(conjugations.get(i));
        }
        // Signals the list view once all items are added, so it redraws with the new contents.
        adapter.notifyDataSetChanged();

        // Rebuilt after every load so that the host's share action matches the verb now shown.
        Intent shareIntent = getHtmlShareIntent();
        // Only these two host activity types receive the intent; any other host gets none.
        if (getActivity() instanceof ConjugationsActivity) {
            ((ConjugationsActivity) getActivity()).setShareIntent(shareIntent);
        } else if (getActivity() instanceof IndexActivity) {
            ((IndexActivity) getActivity()).setShareIntent(shareIntent);
        }
    }

    /**
     * Create a new loader, which loads the conjugations
     */
    @Override
    public Loader<Cursor> onCreateLoader(int loaderID, Bundle args) {

        // Now create and return a CursorLoader that will take care of
        // creating a Cursor for the data being displayed.
        String[] projection = {
                "_id",
                "pronoun",
                "verb",
                "conjugation_type_id",
                "voice_file"};

        // The id from a refresh wins. For example, a broadcast without the extra leaves -1, so the
        // argument id, say 42, is used. If the arguments are null as well, -1 remains and ends up
        // in the path.
        long verbId = selectedVerbId;
        if (verbId == -1 && args != null) {
            verbId = args.getLong(ConjugationsFragment.CONJUGATIONS_VERB_ID_KEY);
        }

        Uri contentUri = Uri.parse("content://"
                + String.format("%s.VerbContentProvider", getActivity().getPackageName())
                + "/verbs");

        // Append the verb ID to the Uri
        contentUri = Uri.withAppendedPath(contentUri, Long.toString(verbId));
        // Any id other than URL_LOADER falls through and returns null.
        switch (loaderID) {
            case URL_LOADER:
                // Returns a new CursorLoader that queries the conjugations of the verb
                return new CursorLoader(
                        getActivity(),   // Context
                        contentUri,        // Uri
                        projection,                 // projection fields
                        null,              // the selection clause
                        null,    // the selection arguments
                        "conjugation_type_id"                    // the sort order
                );
        }

        return null;
    }

    /**
     * When the loader is finished, sort the conjugations into their lists and update the list.
     */
    @Override
    public void onLoadFinished(Loader<Cursor> loader, Cursor data) {

        // Clear all the lists
        participo.clear();
        // Every list is emptied before refilling, so rows from the previous verb cannot mix with
        // the new ones when the loader is restarted.
        gerundio.clear();

        indicativoPresente.clear();
        indicativoPerfeito.clear();
        indicativoImperfeito.clear();
        indicativoMaisQuePerfeito.clear();
        indicativoFuturo.clear();
        indicativoFuturoAnterior.clear();
        indicativoPretrito.clear();
        indicativoMaisQuePerfeito2.clear();

        subjuntivoPresente.clear();
        subjuntivoPerfeito.clear();
        subjuntivoImperfeito.clear();
        subjuntivoMaisQuePerfeito.clear();
        subjuntivoFuturo.clear();
        subjuntivoFuturoAnterior.clear();

        condicional.clear();
        condicionalPerfecto.clear();

        imperativoAfirmativo.clear();
        imperativoNegativo.clear();

        infinitivoPessoalPresente.clear();
        infinitivoPessoalPerfeito.clear();


        // Populate the lists with the different conjugations, one list per conjugationTypeId.
        if (data != null) {
            // An empty cursor skips the loop, leaving all lists empty, but updateList still runs
            // below.
            if (data.moveToFirst()) {

                // Column indexes of the results
                int pronounColumn = data.getColumnIndex("pronoun");
                // Indices are looked up once per cursor, not once per row. The names match the
                // projection built in onCreateLoader.
                int verbColumn = data.getColumnIndex("verb");
                int conjugationTypeColumn = data.getColumnIndex("conjugation_type_id");
                int voiceFileColumn = data.getColumnIndex("voice_file");

                do {
                    // Get the results and store them in the ArrayLists
                    String pronoun = data.getString(pronounColumn);
                    String verb = data.getString(verbColumn);
                    // The type id is read as text and matched as a string. The column must not be
                    // null, since a switch on a null String throws NullPointerException.
                    String conjugationTypeId = data.getString(conjugationTypeColumn);
                    String voiceFile = data.getString(voiceFileColumn);
                    // Each id from "1" to "22" sends the row to one list, and rows with any other
                    // id are dropped. Within each list, rows keep their cursor order.
                    switch (conjugationTypeId) {
                        case "1":
                            participo.add(new ConjugationValue(pronoun, verb, voiceFile, conjugationTypeId));
                            break;
                        case "2":
                            gerundio.add(new ConjugationValue(pronoun, verb, voiceFile, conjugationTypeId));
                            break;
                        case "3":
                            indicativoPresente.add(new ConjugationValue(pronoun, verb, voiceFile, conjugationTypeId));
                            break;
                        case "4":
                            indicativoPerfeito.add(new ConjugationValue(pronoun, verb, voiceFile, conjugationTypeId));
                            break;
                        case "5":
                            indicativoImperfeito.add(new ConjugationValue(pronoun, verb, voiceFile, conjugationTypeId));
                            break;
                        case "6":
                            indicativoMaisQuePerfeito.add(new ConjugationValue(pronoun, verb, voiceFile, conjugationTypeId));
                            break;
                        case "7":
                            indicativoFuturo.add(new ConjugationValue(pronoun, verb, voiceFile, conjugationTypeId));
                            break;
                        case "8":
                            indicativoFuturoAnterior.add(new ConjugationValue(pronoun, verb, voiceFile, conjugationTypeId));
                            break;
                        case "9":
                            indicativoPretrito.add(new ConjugationValue(pronoun, verb,voiceFile, conjugationTypeId));
                            break;
                        case "10":
                            indicativoMaisQuePerfeito2.add(new ConjugationValue(pronoun, verb, voiceFile, conjugationTypeId));
                            break;
                        case "11":
                            subjuntivoPresente.add(new ConjugationValue(pronoun, verb, voiceFile, conjugationTypeId));
                            break;
                        case "12":
                            subjuntivoPerfeito.add(new ConjugationValue(pronoun, verb, voiceFile, conjugationTypeId));
                            break;
                        case "13":
                            subjuntivoImperfeito.add(new ConjugationValue(pronoun, verb, voiceFile, conjugationTypeId));
                            break;
                        case "14":
                            subjuntivoMaisQuePerfeito.add(new ConjugationValue(pronoun, verb, voiceFile, conjugationTypeId));
                            break;
                        case "15":
                            subjuntivoFuturo.add(new ConjugationValue(pronoun, verb, voiceFile, conjugationTypeId));
                            break;
                        case "16":
                            subjuntivoFuturoAnterior.add(new ConjugationValue(pronoun, verb, voiceFile, conjugationTypeId));
                            break;
                        case "17":
                            condicional.add(new ConjugationValue(pronoun, verb, voiceFile, conjugationTypeId));
                            break;
                        case "18":
                            condicionalPerfecto.add(new ConjugationValue(pronoun, verb, voiceFile, conjugationTypeId));
                            break;
                        case "19":
                            imperativoAfirmativo.add(new ConjugationValue(pronoun, verb, voiceFile, conjugationTypeId));
                            break;
                        case "20":
                            imperativoNegativo.add(new ConjugationValue(pronoun, verb, voiceFile, conjugationTypeId));
                            break;
                        case "21":
                            infinitivoPessoalPresente.add(new ConjugationValue(pronoun, verb, voiceFile, conjugationTypeId));
                            break;
                        case "22":
                            infinitivoPessoalPerfeito.add(new ConjugationValue(pronoun, verb, voiceFile, conjugationTypeId));
                            break;
                    }

                } while (data.moveToNext());
            }
        }

        // Runs even when data is null, so the view is rebuilt from the emptied lists.
        updateList();
    }

    /**
     * Nothing is released here; the lists keep the values copied out of the last cursor, so the
     * display and exports keep working after a reset.
     */
    @Override
    public void onLoaderReset(Loader<Cursor> loader) {
        // Do nothing
    }
}
