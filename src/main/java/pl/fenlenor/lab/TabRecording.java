package pl.fenlenor.lab;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;

/**
 * The recording buttons send their clicks to the hosting TabsActivity, so this fragment works only
 * inside that activity.
 */
public class TabRecording extends Fragment {

    @Override
    public View onCreateView(
            LayoutInflater inflater, ViewGroup container,
            Bundle savedInstanceState
    ) {
        // Inflate the layout for this fragment
        View view = inflater.inflate(R.layout.fragment_tab_recording, container, false);
        // The host must be a TabsActivity implementing View.OnClickListener, otherwise the cast
        // throws ClassCastException.
        view.findViewById(R.id.bTabRecordingStart).setOnClickListener(((TabsActivity)getActivity()));
        view.findViewById(R.id.bTabRecordingStop).setOnClickListener(((TabsActivity)getActivity()));
        view.findViewById(R.id.bTabRecordingSaveToFile).setOnClickListener(((TabsActivity)getActivity()));
        return view;
    }

    /**
     * Asks the hosting activity to refresh every time this fragment starts.
     */
    public void onStart() {
        super.onStart();
        ((TabsActivity)getActivity()).refresh();
    }
}
