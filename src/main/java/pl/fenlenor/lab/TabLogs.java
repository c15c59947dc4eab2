/*
 * Inflates the logs tab and sends clicks on its clear and save buttons to the hosting
 * TabsActivity, to which getActivity is cast. On each start it asks that activity to refresh. The
 * fragment keeps no state of its own.
 */
package pl.fenlenor.lab;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;

public class TabLogs extends Fragment {

    @Override
    public View onCreateView(
            LayoutInflater inflater, ViewGroup container,
            Bundle savedInstanceState
    ) {
        // Inflate the layout for this fragment
        View view = inflater.inflate(R.layout.fragment_tab_logs, container, false);
        view.findViewById(R.id.bTabLogsClear).setOnClickListener(((TabsActivity)getActivity()));
        view.findViewById(R.id.bTabLogsSave).setOnClickListener(((TabsActivity)getActivity()));
        return view;
    }

    public void onStart() {
        super.onStart();
        ((TabsActivity)getActivity()).refresh();
    }
}
