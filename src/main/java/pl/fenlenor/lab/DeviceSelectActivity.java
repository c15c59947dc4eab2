/*
 * Lists device addresses from the SDK scan and stores the tapped one as the left or right sensor
 * address, chosen by the "SENSOR" intent extra. onCreate binds the adapter to the shared devices
 * list, and onStart refills that list on every start through scanDevices. A tap reaches
 * onItemClick, which writes the address to the FenlenorLab singleton and closes the screen.
 */
package pl.fenlenor.lab;

import android.os.Bundle;
import android.view.MenuItem;
import android.view.View;

import androidx.appcompat.app.AppCompatActivity;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import java.util.ArrayList;
import java.util.List;

import pl.fenlenor.sdk.FenlenorLab;

public class DeviceSelectActivity extends AppCompatActivity implements DeviceListAdapter.ItemClickListener {

    List<String> devices = new ArrayList<String>();

    DeviceListAdapter deviceListAdapter;

    String sensor = "LEFT";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_device_select);

        // Replaces the "LEFT" default even when the extra is absent, in which case sensor becomes
        // null.
        sensor = getIntent().getStringExtra("SENSOR");

        getSupportActionBar().setTitle(getResources().getString(R.string.device_select) + " " + sensor);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setDisplayShowHomeEnabled(true);

        deviceListAdapter = new DeviceListAdapter(getApplicationContext(), devices);

        RecyclerView recyclerView = findViewById(R.id.rv_device_list);
        recyclerView.setLayoutManager(new LinearLayoutManager(this));
        deviceListAdapter.setClickListener(this);

        recyclerView.setAdapter(deviceListAdapter);
        recyclerView.setItemAnimator(null);
    }

    @Override
    protected void onStart() {
        super.onStart();
        scanDevices();
    }

    protected void scanDevices() {
        devices.clear();
        // Position 0 always holds an empty entry ahead of the scanned addresses, so a tap on it
        // passes an empty string to the setter.
        devices.add("");
        devices.addAll(FenlenorLab.getInstance().scanDevices().getDevices());
        // The adapter holds this same list instance, so it must be told after the list is changed
        // in place.
        this.deviceListAdapter.notifyDataSetChanged();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            finish();
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onItemClick(View view, int position) {
        String mac = deviceListAdapter.getItem(position);

        // Any value other than "LEFT" or "RIGHT" stores nothing, but the activity still closes.
        switch(sensor) {
            case "LEFT":
                FenlenorLab.getInstance().setSensorMacLeft(mac);
                break;
            case "RIGHT":
                FenlenorLab.getInstance().setSensorMacRight(mac);
                break;
        }

        this.finish();
    }
}
