package verbs.itipton.com.verbconjugationsandroid.utils;

import java.io.File;
import java.util.Comparator;

/**
 * Date Descending Comparator - helper to sort files with the most recently modified first.
 */
public class FileDateDescendingComparator implements Comparator<File> {

    @Override
    public int compare(File o1, File o2) {
        // A null file sorts as modified at time 0, which puts it last in this newest-first order.
        Long f1 = o1 == null ? 0 : o1.lastModified();
        Long f2  = o2 == null ? 0 : o2.lastModified();
        // Arguments are swapped so that newer files come first.
        return f2.compareTo(f1);
    }
}
