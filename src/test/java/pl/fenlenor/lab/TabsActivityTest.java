/*
 * Starts TabsActivity in Robolectric and checks the app title and that there are four tabs named
 * from "Sensors" to "Logs". After moving the pager to its second page and refreshing, it checks
 * the left status text and that the recording time ends in " s".
 */
package pl.fenlenor.lab;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.widget.TextView;

import androidx.viewpager.widget.ViewPager;

import com.google.android.material.tabs.TabLayout;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

@RunWith(RobolectricTestRunner.class)
public class TabsActivityTest {

    @Test
    public void opensWithTitleTabsAndRefreshedViews() {
        // setup() takes the activity through create, start and resume, so its views exist before
        // they are looked up.
        ActivityController<TabsActivity> controller = Robolectric.buildActivity(TabsActivity.class).setup();
        TabsActivity activity = controller.get();
        assertEquals("Fenlenor Lab v.1.40", ((TextView) activity.findViewById(R.id.tvAppTitle)).getText().toString());
        TabLayout tabs = activity.findViewById(R.id.tabs);
        assertEquals(4, tabs.getTabCount());
        assertEquals("Sensors", tabs.getTabAt(0).getText().toString());
        assertEquals("Logs", tabs.getTabAt(3).getText().toString());
        ((ViewPager) activity.findViewById(R.id.view_pager)).setCurrentItem(1);
        // refresh() is called after the page change so the texts checked below are filled in.
        activity.refresh();
        assertEquals("disconnected", ((TextView) activity.findViewById(R.id.tvTabSensorsStatusLeft)).getText().toString());
        assertTrue(((TextView) activity.findViewById(R.id.tvRecordingTime)).getText().toString().endsWith(" s"));
        // Destroying through the controller ends the activity's lifecycle at the end of the test.
        controller.destroy();
    }
}
