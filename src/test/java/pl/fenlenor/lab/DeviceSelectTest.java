/*
 * Checks choosing each foot's sensor through DeviceSelectActivity. pick() clicks a device button
 * and starts the activity from the intent it fired. It lays out the list by hand so rows have view
 * holders, clicks a row and expects the activity to finish. The test picks row 1 for left and row
 * 2 for right, then row 0 for left, which clears the left MAC to an empty string.
 */
package pl.fenlenor.lab;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import pl.fenlenor.sdk.FenlenorLab;

@RunWith(RobolectricTestRunner.class)
public class DeviceSelectTest extends LabTestBase {

    private DeviceSelectActivity pick(int button, int row) {
        click(button);
        Intent intent = shadowOf(activity).getNextStartedActivity();
        ActivityController<DeviceSelectActivity> select = Robolectric.buildActivity(DeviceSelectActivity.class, intent).setup();
        RecyclerView list = select.get().findViewById(R.id.rv_device_list);
        // A RecyclerView creates row view holders only after a layout pass. Measuring and laying
        // out at 1080×1920 makes findViewHolderForAdapterPosition return them.
        list.measure(0, 0);
        list.layout(0, 0, 1080, 1920);
        assertEquals(3, list.getAdapter().getItemCount());
        list.findViewHolderForAdapterPosition(row).itemView.performClick();
        assertTrue(select.get().isFinishing());
        return select.get();
    }

    @Test
    public void choosesLeftAndRightSensorAndEmptyRowClears() {
        DeviceSelectActivity left = pick(R.id.bTabSensorsDeviceLeft, 1);
        // The row's view is itself a TextView showing the MAC, so its text is what the choice
        // should store.
        String chosen = ((TextView) ((RecyclerView) left.findViewById(R.id.rv_device_list))
                .findViewHolderForAdapterPosition(1).itemView).getText().toString();
        assertEquals(chosen, FenlenorLab.getInstance().getSensorMacLeft());
        assertEquals("Sensor LEFT", left.getSupportActionBar().getTitle().toString());
        pick(R.id.bTabSensorsDeviceRight, 2);
        activity.refresh();
        assertEquals(chosen, text(R.id.tvTabSensorsMacLeft));
        // Only the vendor prefix is checked for the right MAC, not the full address.
        assertTrue(text(R.id.tvTabSensorsMacRight).startsWith("0C:8C:DC"));
        pick(R.id.bTabSensorsDeviceLeft, 0);
        assertEquals("", FenlenorLab.getInstance().getSensorMacLeft());
    }
}
