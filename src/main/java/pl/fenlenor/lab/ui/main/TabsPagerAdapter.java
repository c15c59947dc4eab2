/*
 * Supplies the pages of a ViewPager. getItem builds a new fragment for a position, and
 * getPageTitle reads that position's title from TAB_TITLES, so the switch and the array must list
 * the tabs in the same order. getCount is the array's length.
 */
package pl.fenlenor.lab.ui.main;

import android.content.Context;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentPagerAdapter;

import pl.fenlenor.lab.R;
import pl.fenlenor.lab.TabAnalyzer;
import pl.fenlenor.lab.TabLogs;
import pl.fenlenor.lab.TabRecording;
import pl.fenlenor.lab.TabSensors;

/**
 * The four tabs of TabsActivity: Sensors, Recording, Analyzer, Logs.
 */
public class TabsPagerAdapter extends FragmentPagerAdapter {

    /**
     * Indexes match the switch in getItem: 0 Sensors, 1 Recording, 2 Analyzer, 3 Logs.
     */
    private static final int[] TAB_TITLES = new int[]{R.string.tab_sensors, R.string.tab_recording, R.string.tab_analyzer, R.string.tab_logs};
    private final Context context;

    public TabsPagerAdapter(Context context, FragmentManager fm) {
        super(fm);
        this.context = context;
    }

    @Override
    public Fragment getItem(int position) {
        switch (position) {
            case 0:
                return new TabSensors();
            case 1:
                return new TabRecording();
            case 2:
                return new TabAnalyzer();
            // Any position past 2 gives Logs; the pager asks only for 0 to getCount() - 1, which
            // here is 3.
            default:
                return new TabLogs();
        }
    }

    @Override
    public CharSequence getPageTitle(int position) {
        return context.getResources().getString(TAB_TITLES[position]);
    }

    @Override
    public int getCount() {
        return TAB_TITLES.length;
    }
}
