package verbs.itipton.com.verbconjugationsandroid.fragments.display;

/**
 * The slot of a native ad between two tenses; it is listed only when native ads are on.
 */
public class ConjugationNativeAd implements ConjugationItem {
}
