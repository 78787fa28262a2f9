/*
 * Inflates a fixed layout for this fragment without attaching it to the parent, because the
 * fragment system adds the returned view itself.
 */
package verbs.itipton.com.verbconjugationsandroid.fragments;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;

import verbs.itipton.com.verbconjugationsandroid.R;

public class NoVerbSelectedFragment extends Fragment {
    @Override
    public View onCreateView(LayoutInflater inflator, ViewGroup viewGroup, Bundle savedInstanceState) {
        return inflator.inflate(R.layout.fragment_no_verb, viewGroup, false);
    }
}
