/*
 * Inflates the analyzer tab and sends clicks on its five buttons to the hosting TabsActivity,
 * which tells them apart itself. getActivity is cast to TabsActivity, so the fragment only works
 * inside that activity. On each start it asks the activity to refresh.
 */
package pl.fenlenor.lab;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;

public class TabAnalyzer extends Fragment {

    @Override
    public View onCreateView(
            LayoutInflater inflater, ViewGroup container,
            Bundle savedInstanceState
    ) {
        // Inflate the layout for this fragment
        View view = inflater.inflate(R.layout.fragment_tab_analyzer, container, false);

        // Every button gets the same activity object as listener.
        view.findViewById(R.id.bAnalyzerOn).setOnClickListener(((TabsActivity) getActivity()));
        view.findViewById(R.id.bAnalyzerOff).setOnClickListener(((TabsActivity) getActivity()));
        view.findViewById(R.id.bAnalyzerStopWatchStart).setOnClickListener(((TabsActivity) getActivity()));
        view.findViewById(R.id.bAnalyzerStopWatchStop).setOnClickListener(((TabsActivity) getActivity()));
        view.findViewById(R.id.bAnalyzerClear).setOnClickListener(((TabsActivity) getActivity()));

        return view;
    }

    public void onStart() {
        super.onStart();
        ((TabsActivity) getActivity()).refresh();
    }
}
