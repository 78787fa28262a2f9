package verbs.itipton.com.verbconjugationsandroid.fragments.display;

/**
 * The name of a tense, shown above its forms.
 */
public class ConjugationHeader implements ConjugationItem {
    public String header;

    public ConjugationHeader(String header) {
        this.header = header;
    }
}
