/*
 * Drives a full save through the lab screen. A person name and series name containing '/', ':' and
 * '\' are set, a recording is started and stopped, and save is tapped. The test then checks the
 * success toast, the saved-status text and the single JSON file under Downloads/fenlenor. In that
 * file the name has those characters dropped, while the JSON keeps the raw person name,
 * calibration, frequency and sample count. Finally the folder is replaced by a plain file so that
 * the next save fails, and a red error toast is expected.
 */
package pl.fenlenor.lab;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.graphics.Color;
import android.os.Environment;
import android.widget.TextView;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.nio.file.Files;

import pl.fenlenor.sdk.FenlenorLab;

@RunWith(RobolectricTestRunner.class)
public class SaveTest extends LabTestBase {

    @Override
    String csvRows() {
        return walkingSession();
    }

    @Test
    public void savesTheSeriesAsJsonInDownloadsOrShowsARedError() throws Exception {
        FenlenorLab lab = FenlenorLab.getInstance();
        // In Java source "walk:1\\a" is walk:1\a, so the file-name check below expects "AnnLee"
        // and "walk1a" with the '/', ':' and '\' removed.
        lab.setPersonName("Ann/Lee").setSerieName("walk:1\\a");
        connectBoth();
        calibrate();
        streamAt(5.5);
        click(R.id.bTabRecordingStart);
        streamAt(6.5);
        click(R.id.bTabRecordingStop);
        waitForTimestampShift();
        click(R.id.bTabRecordingSaveToFile);
        assertEquals("Plik został zapisany", ShadowToast.getTextOfLatestToast());
        activity.refresh();
        assertEquals("nagranie jest już zapisane do pliku", text(R.id.tvTabRecordingIsFileSaved));

        // The count check below holds only if no earlier file is left in this folder, since every
        // file in it is counted.
        File folder = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS), "fenlenor");
        File[] files = folder.listFiles();
        assertEquals(1, files.length);
        assertTrue(files[0].getName().startsWith("fenlenor-0-AnnLee-walk1a-"));
        JSONObject json = new JSONObject(Files.readString(files[0].toPath()));
        assertEquals("Ann/Lee", json.getJSONObject("Person").getString("Name"));
        assertEquals(104, json.getJSONObject("Serie").getInt("Frequency"));
        JSONObject left = json.getJSONObject("Sensors").getJSONObject("LEFT");
        // AccZ must lie within 0.05 of 9.81, the value of gravity in m/s².
        assertEquals(9.81, left.getJSONObject("Calibration").getJSONObject("Position").getDouble("AccZ"), 0.05);
        assertEquals(8, left.getJSONObject("Calibration").getJSONObject("Direction").getDouble("ZAlpha"), 0.5);
        // The saved array must hold exactly as many left samples as the SDK reports having
        // recorded.
        assertEquals((int) lab.getRecordedSamplesCountLeft(), left.getJSONArray("Samples").length());

        for (File file : files) {
            file.delete();
        }
        folder.delete();
        // A plain file with the folder's name takes the folder's place, so the next save cannot
        // write into it and takes the error path; createNewFile returns true only if the file was
        // created.
        assertTrue(folder.createNewFile());
        click(R.id.bTabRecordingSaveToFile);
        assertEquals("Problem z zapisem pliku", ShadowToast.getTextOfLatestToast());
        TextView message = ShadowToast.getLatestToast().getView().findViewById(android.R.id.message);
        // The error toast's message view is coloured red, unlike the success toast.
        assertEquals(Color.RED, message.getCurrentTextColor());
    }
}
