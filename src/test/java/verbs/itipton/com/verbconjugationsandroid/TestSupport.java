package verbs.itipton.com.verbconjugationsandroid;

import android.content.Context;
import android.content.SharedPreferences;
import android.widget.ListView;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentManager;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;

import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

import verbs.itipton.com.verbconjugationsandroid.utils.AppUtils;

/** Shared by the tests: the app's preferences, waiting for loaders, and reading list rows. */
final class TestSupport {
    private TestSupport() {
    }

    static SharedPreferences prefs() {
        Context context = RuntimeEnvironment.getApplication();
        // The same preferences file the app uses, found through its key.
        return context.getSharedPreferences(AppUtils.getPreferencesKey(context), Context.MODE_PRIVATE);
    }

    /** Loaders query on a background thread and deliver on the main looper. */
    static void waitFor(BooleanSupplier condition) {
        // Polls for up to 10 s, running main-looper work every 10 ms, and fails with an
        // AssertionError on timeout.
        long end = System.currentTimeMillis() + 10000;
        while (!condition.getAsBoolean()) {
            if (System.currentTimeMillis() > end) {
                throw new AssertionError("Timed out waiting");
            }
            ShadowLooper.idleMainLooper();
            try {
                Thread.sleep(10);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
        // A last idle runs work posted by the step that made the condition true, before the caller
        // asserts.
        ShadowLooper.idleMainLooper();
    }

    static <T extends Fragment> T fragment(FragmentActivity activity, Class<T> type) {
        // The first match in depth-first order, child fragments included. Throws if none matches.
        for (Fragment fragment : fragments(activity.getSupportFragmentManager())) {
            if (type.isInstance(fragment)) {
                return type.cast(fragment);
            }
        }
        throw new AssertionError("No " + type.getSimpleName());
    }

    /** The fragments of this manager and, after each, those of its child manager. */
    static List<Fragment> fragments(FragmentManager manager) {
        List<Fragment> all = new ArrayList<>();
        for (Fragment fragment : manager.getFragments()) {
            all.add(fragment);
            all.addAll(fragments(fragment.getChildFragmentManager()));
        }
        return all;
    }

    /** The text of one view in each row of the list, binding each row as the list does. */
    static String rowTexts(ListView list, int viewId) {
        StringBuilder texts = new StringBuilder();
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            // A null convertView makes the adapter inflate and bind a new row on each call.
            TextView view = list.getAdapter().getView(i, null, list).findViewById(viewId);
            texts.append(i == 0 ? "" : ",").append(view.getText());
        }
        return texts.toString();
    }

    static ListView waitForRows(ListView list, int rows) {
        // The count must equal rows exactly. A list that settles at more or fewer rows times out.
        waitFor(() -> list.getAdapter() != null && list.getAdapter().getCount() == rows);
        return list;
    }
}
