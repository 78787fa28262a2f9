package verbs.itipton.com.verbconjugationsandroid.fragments.display;

/**
 * One row of a conjugations list: a tense header, a native ad slot or a conjugated form.
 */
public interface ConjugationItem {
}
