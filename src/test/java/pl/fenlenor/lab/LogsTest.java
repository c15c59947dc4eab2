/*
 * Checks the logs page and the log's size limit. The first test connects only the left sensor and
 * expects its serial L1 in the log view. It saves the log to one file under Downloads/fenlenor,
 * clears the log and expects no errors. The second test fills the log with 5001 lines, then shows
 * that the next log call empties it before adding its own line.
 */
package pl.fenlenor.lab;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.os.Environment;

import androidx.viewpager.widget.ViewPager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.util.List;

import pl.fenlenor.sdk.FenlenorLab;

@RunWith(RobolectricTestRunner.class)
public class LogsTest extends LabTestBase {

    @Test
    public void logsShowClearAndSaveToDownloads() {
        FenlenorLab.getInstance().setSensorMacLeft(MAC_LEFT);
        FenlenorLab.getInstance().sensorsConnect();
        waitFor(() -> FenlenorLab.getInstance().isConnectedLeft());
        ((ViewPager) activity.findViewById(R.id.view_pager)).setCurrentItem(3);
        waitFor(() -> activity.findViewById(R.id.tvTabLogs) != null);
        activity.refresh();
        assertTrue(text(R.id.tvTabLogs).contains("L1"));
        click(R.id.bTabLogsSave);
        assertEquals("Plik z logiem został zapisany", ShadowToast.getTextOfLatestToast());
        File folder = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS), "fenlenor");
        assertEquals(1, folder.listFiles().length);
        click(R.id.bTabLogsClear);
        assertEquals("\n\n\n", text(R.id.tvTabLogs));
        assertTrue(FenlenorLab.getInstance().getErrors().isEmpty());
    }

    @Test
    public void logEmptiesItselfOnceItHoldsMoreThan5000Lines() {
        FenlenorLab lab = FenlenorLab.getInstance();
        lab.clearLogs();
        // i runs from 0 to 5000 inclusive, giving 5001 lines, one more than 5000.
        for (int i = 0; i <= 5000; i++) {
            lab.log("line " + i);
        }
        assertEquals(5001, lab.getLogs().size());
        // The log is emptied on the call after it passes 5000 lines, not on the call that crosses
        // the limit.
        lab.log("next");
        assertEquals(List.of("next"), lab.getLogs());
    }
}
