/*
 * Turns the conjugation tables of one verb into a shareable export and hands it to SMS, email or
 * the clipboard. The constructor takes the verb's English and Portuguese names plus one list per
 * tense or form. getVerb groups those lists into four sections: indicative, subjunctive,
 * conditional and other. It pairs each list with a string resource label chosen by a user
 * preference. It then renders everything as HTML or plain text through getConjugationsAsHtml or
 * getConjugationsAsText. The public methods build that text or an intent from it and act through
 * the stored Activity.
 */
package verbs.itipton.com.verbconjugationsandroid;

import android.app.Activity;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.text.Html;

import com.google.android.material.snackbar.Snackbar;

import java.util.ArrayList;
import java.util.List;

import verbs.itipton.com.verbconjugationsandroid.fragments.display.ConjugationValue;
import verbs.itipton.com.verbconjugationsandroid.utils.AppUtils;

public class Export {
    /**
     * Picks the output format in getVerb: HTML feeds the email share intent, TEXT feeds SMS and
     * the clipboard.
     */
    enum ExportType { HTML, TEXT }

    /**
     * Kept as an Activity rather than a plain Context because copyVerbToClipboard looks up the
     * Activity's content view for its Snackbar; it also supplies strings, preferences and
     * startActivity.
     */
    private Activity context;
    private String english;
    private String portuguese;

    /**
     * Each of these initial empty lists is overwritten by the constructor with the caller's list
     * reference, so later reads see the caller's object, including changes made after
     * construction. A null argument replaces the list too, and exporting then throws
     * NullPointerException when that list is iterated.
     */
    private List<ConjugationValue> participo = new ArrayList<>();
    private List<ConjugationValue> gerundio = new ArrayList<>();

    // Indicative Conjugations
    private List<ConjugationValue> indicativoPresente = new ArrayList<>();
    private List<ConjugationValue> indicativoPerfeito = new ArrayList<>();
    private List<ConjugationValue> indicativoImperfeito = new ArrayList<>();
    private List<ConjugationValue> indicativoMaisQuePerfeito = new ArrayList<>();
    private List<ConjugationValue> indicativoFuturo = new ArrayList<>();
    private List<ConjugationValue> indicativoFuturoAnterior = new ArrayList<>();
    private List<ConjugationValue> indicativoPretrito = new ArrayList<>();
    private List<ConjugationValue> indicativoMaisQuePerfeito2 = new ArrayList<>();

    // Subjunctive Conjugations
    private List<ConjugationValue> subjuntivoPresente = new ArrayList<>();
    private List<ConjugationValue> subjuntivoPerfeito = new ArrayList<>();
    private List<ConjugationValue> subjuntivoImperfeito = new ArrayList<>();
    private List<ConjugationValue> subjuntivoMaisQuePerfeito = new ArrayList<>();
    private List<ConjugationValue> subjuntivoFuturo = new ArrayList<>();
    private List<ConjugationValue> subjuntivoFuturoAnterior = new ArrayList<>();

    // Conditional Conjugations
    private List<ConjugationValue> condicional = new ArrayList<>();
    private List<ConjugationValue> condicionalPerfecto = new ArrayList<>();

    // Imperative and other Conjugations
    private List<ConjugationValue> imperativoAfirmativo = new ArrayList<>();
    private List<ConjugationValue> imperativoNegativo = new ArrayList<>();
    private List<ConjugationValue> infinitivoPessoalPresente = new ArrayList<>();


    /**
     * Parameters arrive in a different order from the display order used in getVerb and are
     * matched to fields by name only, so swapping two arguments compiles but exports one tense's
     * forms under another tense's label.
     */
    public Export(Activity context, String english, String portuguese,
                  List<ConjugationValue> participo,
                  List<ConjugationValue> gerundio,
                  List<ConjugationValue> indicativoPresente,
                  List<ConjugationValue> indicativoPerfeito,
                  List<ConjugationValue> indicativoImperfeito,
                  List<ConjugationValue> indicativoMaisQuePerfeito,
                  List<ConjugationValue> indicativoFuturo,
                  List<ConjugationValue> indicativoFuturoAnterior,
                  List<ConjugationValue> indicativoPretrito,
                  List<ConjugationValue> indicativoMaisQuePerfeito2,
                  List<ConjugationValue> subjuntivoPresente,
                  List<ConjugationValue> subjuntivoPerfeito,
                  List<ConjugationValue> subjuntivoImperfeito,
                  List<ConjugationValue> subjuntivoMaisQuePerfeito,
                  List<ConjugationValue> subjuntivoFuturo,
                  List<ConjugationValue> subjuntivoFuturoAnterior,
                  List<ConjugationValue> condicional,
                  List<ConjugationValue> condicionalPerfecto,
                  List<ConjugationValue> imperativoAfirmativo,
                  List<ConjugationValue> imperativoNegativo,
                  List<ConjugationValue> infinitivoPessoalPresente ) {
        this.context = context;
        this.english = english;
        this.portuguese = portuguese;

        this.participo = participo;
        this.gerundio = gerundio;

        this.indicativoPresente = indicativoPresente;
        this.indicativoPerfeito = indicativoPerfeito;
        this.indicativoImperfeito = indicativoImperfeito;
        this.indicativoMaisQuePerfeito = indicativoMaisQuePerfeito;
        this.indicativoFuturo = indicativoFuturo;
        this.indicativoFuturoAnterior = indicativoFuturoAnterior;
        this.indicativoPretrito = indicativoPretrito;
        this.indicativoMaisQuePerfeito2 = indicativoMaisQuePerfeito2;

        this.subjuntivoPresente = subjuntivoPresente;
        this.subjuntivoPerfeito = subjuntivoPerfeito;
        this.subjuntivoImperfeito = subjuntivoImperfeito;
        this.subjuntivoMaisQuePerfeito = subjuntivoMaisQuePerfeito;
        this.subjuntivoFuturo = subjuntivoFuturo;
        this.subjuntivoFuturoAnterior = subjuntivoFuturoAnterior;

        this.condicional = condicional;
        this.condicionalPerfecto = condicionalPerfecto;

        this.imperativoAfirmativo = imperativoAfirmativo;
        this.imperativoNegativo = imperativoNegativo;
        this.infinitivoPessoalPresente = infinitivoPessoalPresente;
    }

    /**
     * Sends a SMS with the selected verb.
     */
    public void sendSMS() {
        // The plain-text export goes in the sms_body extra, and the MIME type targets the
        // messaging app.
        Intent sendIntent = new Intent(Intent.ACTION_VIEW);
        sendIntent.putExtra("sms_body", getVerb(ExportType.TEXT));
        sendIntent.setType("vnd.android-dir/mms-sms");
        // createChooser makes the system show an app picker titled by the string resource instead
        // of opening a default handler directly.
        context.startActivity(Intent.createChooser(sendIntent,
                context.getString(R.string.menu_sms_intent_title)));
    }

    /**
     * Sends an email with the selected verb.
     */
    public void sendEmail() {
        // Email uses the HTML export so the receiving app can keep the headings and bold pronouns.
        Intent sendIntent = getHtmlShareIntent();
        context.startActivity(Intent.createChooser(sendIntent, context.getString(R.string.menu_email_intent_title)));
    }

    /**
     * Returns the intent without starting it; sendEmail is the caller here that wraps it in a
     * chooser.
     */
    public Intent getHtmlShareIntent() {
        // Subject is the formatted_subject resource filled with the Portuguese verb first and the
        // English meaning second; copyVerbToClipboard and getVerb build the same string through
        // getString's format arguments, which format the same way.
        String subject = String.format(context.getString(R.string.formatted_subject), portuguese, english);

        Intent sendIntent = new Intent(Intent.ACTION_SEND);
        sendIntent.setType("text/html");
        sendIntent.putExtra(Intent.EXTRA_EMAIL, "");
        sendIntent.putExtra(Intent.EXTRA_SUBJECT, subject);
        // EXTRA_TEXT gets the HTML parsed into styled text and EXTRA_HTML_TEXT the HTML string
        // itself, so receivers that read either extra get formatted content. The export is built
        // twice, which also reads the preferences twice.
        sendIntent.putExtra(Intent.EXTRA_TEXT, Html.fromHtml(getVerb(ExportType.HTML)));
        sendIntent.putExtra(Intent.EXTRA_HTML_TEXT, getVerb(ExportType.HTML));
        return sendIntent;
    }

    /**
     * Copies the verb to the clipboard.
     */
    public void copyVerbToClipboard() {
        // The clip label reuses the verb title so the clipboard entry is identified by verb, while
        // the content is the plain-text export.
        String label = context.getString(R.string.formatted_subject, portuguese, english);
        String verb = getVerb(ExportType.TEXT);

        ClipboardManager clipboard = (ClipboardManager) context.getSystemService(Context.CLIPBOARD_SERVICE);
        ClipData clip = ClipData.newPlainText(label, verb);
        clipboard.setPrimaryClip(clip);

        // The Snackbar is attached to the Activity's content root, which is why the stored context
        // has to be an Activity.
        Snackbar.make(context.findViewById(android.R.id.content), R.string.menu_copy_success, Snackbar.LENGTH_SHORT).show();
    }

    /**
     * Builds the full export. It reads the label preference and assembles four pairs of label
     * array and value list. Then it appends a title and each section in the chosen format. Labels
     * and lists are paired by index, so within a section the nth resource id must name the nth
     * list. In the indicative section, for example, Pretrito is third and Perfeito sixth, unlike
     * the field order.
     */
    private String getVerb(ExportType type) {
        StringBuilder sb = new StringBuilder();
        SharedPreferences prefs = context.getSharedPreferences(AppUtils.getPreferencesKey(context), Context.MODE_PRIVATE);
        // The preference defaults to true, so a user who never changed it gets the plain resource
        // labels; false switches every section to the _portuguese variants of the same labels.
        boolean showTranslation = prefs.getBoolean("descriptions_translated", true);

        // Define indicative conjugation labels
        Integer[] indicativeConjugationLabels;
        if (showTranslation) {
            indicativeConjugationLabels = new Integer[]{
                    R.string.indicativoPresente,
                    R.string.indicativoImperfeito,
                    R.string.indicativoPretrito,
                    R.string.indicativoMaisQuePerfeito2,
                    R.string.indicativoFuturo,
                    R.string.indicativoPerfeito,
                    R.string.indicativoMaisQuePerfeito,
                    R.string.indicativoFuturoAnterior
            };
        } else {
            indicativeConjugationLabels = new Integer[]{
                    R.string.indicativoPresente_portuguese,
                    R.string.indicativoImperfeito_portuguese,
                    R.string.indicativoPretrito_portuguese,
                    R.string.indicativoMaisQuePerfeito2_portuguese,
                    R.string.indicativoFuturo_portuguese,
                    R.string.indicativoPerfeito_portuguese,
                    R.string.indicativoMaisQuePerfeito_portuguese,
                    R.string.indicativoFuturoAnterior_portuguese
            };
        }

        // Indicative Conjugations
        List<List<ConjugationValue>> indicativeConjugations = new ArrayList<>();
        // Same order as indicativeConjugationLabels, index 0 Presente through index 7
        // FuturoAnterior; adding a tense means inserting into both at the same position.
        indicativeConjugations.add(indicativoPresente);
        indicativeConjugations.add(indicativoImperfeito);
        indicativeConjugations.add(indicativoPretrito);
        indicativeConjugations.add(indicativoMaisQuePerfeito2);
        indicativeConjugations.add(indicativoFuturo);
        indicativeConjugations.add(indicativoPerfeito);
        indicativeConjugations.add(indicativoMaisQuePerfeito);
        indicativeConjugations.add(indicativoFuturoAnterior);

        // Define subjunctive conjugation labels
        Integer[] subjunctiveConjugationLabels;
        if (showTranslation) {
            subjunctiveConjugationLabels = new Integer[]{
                    R.string.subjuntivoPresente,
                    R.string.subjuntivoImperfeito,
                    R.string.subjuntivoFuturo,
                    R.string.subjuntivoPerfeito,
                    R.string.subjuntivoMaisQuePerfeito,
                    R.string.subjuntivoFuturoAnterior
            };
        } else {
            subjunctiveConjugationLabels = new Integer[]{
                    R.string.subjuntivoPresente_portuguese,
                    R.string.subjuntivoImperfeito_portuguese,
                    R.string.subjuntivoFuturo_portuguese,
                    R.string.subjuntivoPerfeito_portuguese,
                    R.string.subjuntivoMaisQuePerfeito_portuguese,
                    R.string.subjuntivoFuturoAnterior_portuguese
            };
        }

        // Subjunctive Conjugations
        List<List<ConjugationValue>> subjunctiveConjugations = new ArrayList<>();
        // Order mirrors subjunctiveConjugationLabels, with Futuro third, ahead of the Perfeito,
        // MaisQuePerfeito and FuturoAnterior lists.
        subjunctiveConjugations.add(subjuntivoPresente);
        subjunctiveConjugations.add(subjuntivoImperfeito);
        subjunctiveConjugations.add(subjuntivoFuturo);
        subjunctiveConjugations.add(subjuntivoPerfeito);
        subjunctiveConjugations.add(subjuntivoMaisQuePerfeito);
        subjunctiveConjugations.add(subjuntivoFuturoAnterior);

        // Define conditional conjugation labels
        Integer[] conditionalConjugationLabels;
        if (showTranslation) {
            conditionalConjugationLabels = new Integer[]{
                    R.string.condicional,
                    R.string.condicionalPerfecto
            };
        } else {
            conditionalConjugationLabels = new Integer[]{
                    R.string.condicional_portuguese,
                    R.string.condicionalPerfecto_portuguese
            };
        }

        // Conditional Conjugations
        List<List<ConjugationValue>> conditionalConjugations = new ArrayList<>();
        // Two conditional lists, paired with the two conditional labels above in the same order.
        conditionalConjugations.add(condicional);
        conditionalConjugations.add(condicionalPerfecto);

        // Define other conjugation labels
        Integer[] otherConjugationLabels;
        if (showTranslation) {
            otherConjugationLabels = new Integer[]{
                    R.string.imperativoAfirmativo,
                    R.string.imperativoNegativo,
                    R.string.infinitivoPessoalPresente,
                    R.string.participo,
                    R.string.gerundio
            };
        } else {
            otherConjugationLabels = new Integer[]{
                    R.string.imperativoAfirmativo_portuguese,
                    R.string.imperativoNegativo_portuguese,
                    R.string.infinitivoPessoalPresente_portuguese,
                    R.string.participo_portuguese,
                    R.string.gerundio_portuguese
            };
        }
        // Other conjugations (imperative etc)
        List<List<ConjugationValue>> otherConjugations = new ArrayList<>();
        // Participle and gerund come last in this section, after the imperatives and the personal
        // infinitive, matching the five labels above.
        otherConjugations.add(imperativoAfirmativo);
        otherConjugations.add(imperativoNegativo);
        otherConjugations.add(infinitivoPessoalPresente);
        otherConjugations.add(participo);
        otherConjugations.add(gerundio);
        // Get the label here
        String title = context.getString(R.string.formatted_subject, portuguese, english);
        // HTML gets the title as an h2 heading, each section as h3 and each tense as h4. Text gets
        // the title followed by a blank line, and sections framed by === markers.
        if (type == ExportType.HTML) {
            sb.append(String.format("<h2>%s</h2>",title));
            sb.append(getConjugationsAsHtml(context.getString(R.string.indicative), indicativeConjugationLabels, indicativeConjugations));
            sb.append(getConjugationsAsHtml(context.getString(R.string.subjunctive), subjunctiveConjugationLabels, subjunctiveConjugations));
            sb.append(getConjugationsAsHtml(context.getString(R.string.conditional), conditionalConjugationLabels, conditionalConjugations));
            sb.append(getConjugationsAsHtml(context.getString(R.string.other), otherConjugationLabels, otherConjugations));
        } else {
            sb.append(title+"\n\n");
            sb.append(getConjugationsAsText(context.getString(R.string.indicative), indicativeConjugationLabels, indicativeConjugations));
            sb.append(getConjugationsAsText(context.getString(R.string.subjunctive), subjunctiveConjugationLabels, subjunctiveConjugations));
            sb.append(getConjugationsAsText(context.getString(R.string.conditional), conditionalConjugationLabels, conditionalConjugations));
            sb.append(getConjugationsAsText(context.getString(R.string.other), otherConjugationLabels, otherConjugations));
        }

        return sb.toString();
    }

    /**
     * Renders one section: a heading with the section name, then for each tense a label heading
     * and one line per form ending in a line break. The loop stops at the shorter of the label
     * array and the list count, so an extra label or list is dropped without error.
     */
    private String getConjugationsAsHtml(String name, Integer[] conjugations, List<List<ConjugationValue>> values) {
        StringBuilder sb = new StringBuilder();
        sb.append("<h3>"+name+"</h3>");

        for (int i = 0; i < conjugations.length && i < values.size(); i++) {
            String label = context.getString(conjugations[i]);
            List<ConjugationValue> conjugationValues = values.get(i);

            sb.append("<h4>"+label+"</h4>");

            for (ConjugationValue value : conjugationValues) {
                // Only a null pronoun drops the bold prefix here; an empty or blank pronoun still
                // produces an empty strong element, whereas the text renderer treats blank as
                // missing too. Example: pronoun eu with verb falo gives eu in bold, a space, falo,
                // then a line break.
                if (value.pronoun == null) {
                    sb.append(String.format("%s<br />\n", value.verb));
                } else {
                    sb.append(String.format("<strong>%s</strong> %s<br />\n", value.pronoun, value.verb));
                }
            }
        }

        return sb.toString();
    }

    /**
     * Plain-text counterpart of getConjugationsAsHtml with the same index pairing and truncation.
     * Trace for a section with one tense holding the single form eu falo: the name between ===
     * markers, a blank line, the tense label, a blank line, then eu falo. Two more newlines follow
     * the tense and three more end the section.
     */
    private String getConjugationsAsText(String name, Integer[] conjugations, List<List<ConjugationValue>> values) {
        StringBuilder sb = new StringBuilder();
        sb.append("=== "+name+" ===\n\n");

        for (int i = 0; i < conjugations.length && i < values.size(); i++) {
            String label = context.getString(conjugations[i]);
            List<ConjugationValue> conjugationValues = values.get(i);

            sb.append(label+ "\n\n");

            for (ConjugationValue value : conjugationValues) {
                // A pronoun that is null, empty or only whitespace counts as absent, so such forms
                // print just the verb with no leading space.
                if (value.pronoun == null || "".equals(value.pronoun.trim())) {
                    sb.append(String.format("%s\n", value.verb));
                } else {
                    sb.append(String.format("%s %s\n", value.pronoun, value.verb));
                }
            }
            // Two newlines close every tense, leaving a blank line before the next label.
            sb.append("\n\n");
        }
        // Three further newlines end the section, so sections are spaced more widely than tenses.
        return sb.append("\n\n\n").toString();
    }
}
