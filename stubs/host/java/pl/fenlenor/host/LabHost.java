package pl.fenlenor.host;

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.Environment;
import android.os.Looper;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.recyclerview.widget.RecyclerView;
import org.robolectric.RuntimeEnvironment;
import androidx.viewpager.widget.ViewPager;

import org.junit.Test;
import org.junit.runner.JUnitCore;
import org.junit.runner.Result;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowInstrumentation;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowToneGenerator;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStreamReader;
import java.nio.file.Paths;
import java.time.Duration;
import java.util.ArrayDeque;
import java.util.Deque;
import java.util.Map;
import java.util.TreeMap;
import java.util.stream.Collectors;

import pl.fenlenor.lab.TabsActivity;

import static org.robolectric.Shadows.shadowOf;

/**
 * THE HOST: Robolectric plays the phone. Starts the launcher activity TabsActivity with the
 * stand-in sensors of a folder of CSV files (system property "sensors"), keeps the phone's shared
 * storage (Downloads) in the folder of the system property "storage" (default: ./storage) so that
 * saved files outlive the session, grants the manifest's permissions as a user would, follows
 * the activities that the app starts and finishes, and reads user actions from standard input, one
 * a line:
 * tap ID, row N, dialog positive|negative, type ID TEXT, key volume_up|volume_down, tab N,
 * wait MS, print (the texts on screen, the dialog and the sounds played), shot FILE.png.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class LabHost {

    public static void main(String[] args) {
        Result result = JUnitCore.runClasses(LabHost.class);
        result.getFailures().forEach(failure -> System.out.println("host: " + failure.getTrace()));
        System.exit(result.wasSuccessful() ? 0 : 1);
    }

    private final Deque<ActivityController<? extends Activity>> activities = new ArrayDeque<>();
    private Toast lastToast;

    @Test
    public void session() throws Exception {
        Application application = RuntimeEnvironment.getApplication();
        PackageInfo info = application.getPackageManager().getPackageInfo(application.getPackageName(), PackageManager.GET_PERMISSIONS);
        shadowOf(application).grantPermissions(info.requestedPermissions);
        String sensors = System.getProperty("sensors", "");
        if (!sensors.isEmpty()) {
            SensorCore.install(new File(sensors));
        }
        ShadowEnvironment.setExternalStoragePublicDirectory(Paths.get(System.getProperty("storage", "storage")));
        System.out.println("host: files are saved in " + new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS), "fenlenor").getAbsolutePath());
        // a phone's windows are in touch mode once touched: no view keeps the focus and eats keys
        ShadowInstrumentation.getInstrumentation().setInTouchMode(true);
        activities.push(Robolectric.buildActivity(TabsActivity.class).setup());
        BufferedReader input = new BufferedReader(new InputStreamReader(System.in));
        String line;
        while ((line = input.readLine()) != null) {
            line = line.trim();
            if (line.isEmpty() || line.startsWith("#")) {
                continue;
            }
            System.out.println("> " + line);
            try {
                act(line.split("\\s+", 3));
            } catch (RuntimeException e) {
                System.out.println("host: " + e);
            }
            idle(100);
        }
        while (!activities.isEmpty()) {
            activities.pop().pause().stop().destroy();
        }
    }

    private Activity top() {
        return activities.peek().get();
    }

    private View view(String idName) {
        Activity activity = top();
        int id = activity.getResources().getIdentifier(idName, "id", activity.getPackageName());
        View view = id == 0 ? null : activity.findViewById(id);
        if (view == null) {
            throw new IllegalArgumentException("no view " + idName + " on this screen");
        }
        return view;
    }

    private void act(String[] words) throws Exception {
        switch (words[0]) {
            case "tap": {
                View view = view(words[1]);
                if (view.isEnabled()) {
                    view.performClick();
                } else {
                    System.out.println("host: " + words[1] + " is disabled");
                }
                break;
            }
            case "type":
                ((EditText) view(words[1])).setText(words.length > 2 ? words[2] : "");
                break;
            case "row": {
                RecyclerView list = findRecyclerView(top().getWindow().getDecorView());
                list.measure(0, 0);
                list.layout(0, 0, 1080, 1920);
                list.findViewHolderForAdapterPosition(Integer.parseInt(words[1])).itemView.performClick();
                break;
            }
            case "dialog": {
                AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
                dialog.getButton(words[1].equals("positive") ? AlertDialog.BUTTON_POSITIVE : AlertDialog.BUTTON_NEGATIVE).performClick();
                break;
            }
            case "key": {
                int code = words[1].equals("volume_up") ? KeyEvent.KEYCODE_VOLUME_UP : KeyEvent.KEYCODE_VOLUME_DOWN;
                top().dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, code));
                top().dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, code));
                break;
            }
            case "tab":
                ((ViewPager) view("view_pager")).setCurrentItem(Integer.parseInt(words[1]), false);
                break;
            case "wait":
                idle(Long.parseLong(words[1]));
                break;
            case "print":
                print();
                break;
            case "shot":
                shot(new File(words[1]));
                break;
            default:
                System.out.println("host: unknown action " + words[0]);
        }
        follow();
    }

    /** Runs the main looper in step with real time for ms. */
    private void idle(long ms) throws InterruptedException {
        long end = System.currentTimeMillis() + ms;
        do {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(10));
            follow();
            Thread.sleep(10);
        } while (System.currentTimeMillis() < end);
        Toast toast = ShadowToast.getLatestToast();
        if (toast != null && toast != lastToast) {
            lastToast = toast;
            TextView message = toast.getView() == null ? null : toast.getView().findViewById(android.R.id.message);
            boolean red = message != null && message.getCurrentTextColor() == Color.RED;
            System.out.println("toast: " + ShadowToast.getTextOfLatestToast() + (red ? " (red)" : ""));
        }
    }

    /** Starts the activity that the top one asked for, and drops those that finished. */
    private void follow() {
        Intent next = shadowOf(top()).getNextStartedActivity();
        if (next != null) {
            try {
                Class<? extends Activity> type = Class.forName(next.getComponent().getClassName()).asSubclass(Activity.class);
                activities.peek().pause();
                activities.push(Robolectric.buildActivity(type, next).setup());
            } catch (ClassNotFoundException e) {
                System.out.println("host: cannot start " + next);
            }
        }
        while (activities.size() > 1 && top().isFinishing()) {
            activities.pop().pause().stop().destroy();
            activities.peek().restart().resume();
        }
    }

    private static RecyclerView findRecyclerView(View view) {
        if (view instanceof RecyclerView) {
            return (RecyclerView) view;
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                RecyclerView found = findRecyclerView(((ViewGroup) view).getChildAt(i));
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    private void print() {
        Activity activity = top();
        System.out.println("screen: " + activity.getClass().getSimpleName() + " \"" + activity.getTitle() + "\"");
        printTexts(activity.getWindow().getDecorView(), activity);
        Map<String, Long> tones = ShadowToneGenerator.getPlayedTones().stream().collect(Collectors.groupingBy(
                tone -> "tone " + tone.type() + " of " + tone.duration().toMillis() + " ms", TreeMap::new, Collectors.counting()));
        System.out.println("sounds played so far: " + tones);
        Dialog dialog = ShadowDialog.getLatestDialog();
        if (dialog != null && dialog.isShowing()) {
            System.out.println("dialog:");
            printTexts(dialog.getWindow().getDecorView(), activity);
        }
    }

    private static void printTexts(View view, Activity activity) {
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        if (view instanceof TextView) {
            String name = view.getId() == View.NO_ID ? "" : activity.getResources().getResourceEntryName(view.getId());
            System.out.println("  " + name + ": " + ((TextView) view).getText() + (view.isEnabled() ? "" : " (disabled)"));
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                View child = ((ViewGroup) view).getChildAt(i);
                // of the pager's pages, only the one on screen
                if (!(view instanceof ViewPager) || child.getLeft() == view.getScrollX()) {
                    printTexts(child, activity);
                }
            }
        }
    }

    private void shot(File file) throws Exception {
        View root = top().getWindow().getDecorView();
        root.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY));
        root.layout(0, 0, 1080, 1920);
        Bitmap bitmap = Bitmap.createBitmap(1080, 1920, Bitmap.Config.ARGB_8888);
        root.draw(new android.graphics.Canvas(bitmap));
        try (FileOutputStream out = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("host: screenshot " + file.getAbsolutePath());
    }
}
