package com.DaltaRo.SunMoonCal;

import static android.Manifest.permission.ACCESS_COARSE_LOCATION;
import static android.Manifest.permission.ACCESS_FINE_LOCATION;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlarmManager;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.webkit.WebView;
import android.widget.ListView;
import android.widget.TextView;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.time.Duration;
import java.util.ArrayDeque;
import java.util.Date;
import java.util.Deque;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

/**
 * The app's start on this host: boots a screen inside Robolectric as a user opens it, prints
 * what it shows and saves a screenshot after each step. Run by the README's start command
 * (surefire's default patterns skip this class, so plain test runs do not start it).
 * <p>
 * Properties: screen (an activity of the app, default MainPage), extras ("KEY=int:3;KEY2=str:x;
 * KEY3=bool:true;KEY4=double:1.5"), steps (comma-separated: an id name to click, menu:ID for a
 * menu item, back, follow to open the screen the last step started, wait:MS to let time pass,
 * item:N to pick item N of the open dialog's list, type:TEXT to type into the open dialog's
 * field, ok to press its positive button, allow-alarms and allow-location to grant exact alarms
 * and location as the system's screens do; a screen that finishes hands its result back to the
 * one it came from, which comes back),
 * out (the folder for the PNG files, default target/start). At the end it prints the alarms set.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w400dp-h760dp-xhdpi")
public class AppStart {
    private File out;
    private int shot;

    @Test
    public void start() throws Exception {
        out = new File(System.getProperty("out", "target/start"));
        out.mkdirs();
        String name = System.getProperty("screen", "MainPage");
        Intent intent = new Intent(RuntimeEnvironment.getApplication(),
                Class.forName("com.DaltaRo.SunMoonCal." + name));
        addExtras(intent, System.getProperty("extras", ""));
        // The screens the user went through, the current one first, each with the intent that
        // started it.
        Deque<ActivityController<? extends Activity>> screens = new ArrayDeque<>();
        Deque<Intent> intents = new ArrayDeque<>();
        screens.push(open(intent));
        intents.push(intent);
        show(screens.peek().get(), "open " + name);
        for (String step : System.getProperty("steps", "").split(",")) {
            step = step.trim();
            if (step.isEmpty()) continue;
            Activity activity = screens.peek().get();
            if (step.equals("back")) {
                activity.onBackPressed();
            } else if (step.equals("follow")) {
                Intent next = shadowOf(activity).getNextStartedActivity();
                if (next == null || next.getComponent() == null) {
                    System.out.println("[start] no screen of the app was started");
                    continue;
                }
                screens.peek().pause().stop();
                screens.push(open(next));
                intents.push(next);
            } else if (step.startsWith("wait:")) {
                shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(Long.parseLong(step.substring(5))));
            } else if (step.startsWith("item:")) {
                shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(Integer.parseInt(step.substring(5)));
            } else if (step.startsWith("type:")) {
                ((EditText) shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getView()).setText(step.substring(5));
            } else if (step.equals("ok")) {
                ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
            } else if (step.equals("allow-alarms")) {
                ShadowAlarmManager.setCanScheduleExactAlarms(true); // what the system's exact-alarm screen grants
            } else if (step.equals("allow-location")) {
                shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(ACCESS_FINE_LOCATION, ACCESS_COARSE_LOCATION);
                shadowOf(activity.getPackageManager()).setSystemFeature(PackageManager.FEATURE_LOCATION_GPS, true); // a device with GPS
            } else if (step.startsWith("menu:")) {
                shadowOf(activity).clickMenuItem(id(activity, step.substring(5)));
            } else {
                View view = activity.findViewById(id(activity, step));
                if (view == null) {
                    System.out.println("[start] no view " + step);
                    continue;
                }
                view.performClick();
            }
            shadowOf(Looper.getMainLooper()).idle();
            // A finished screen hands its result back to the one below it, which comes back.
            while (screens.size() > 1 && screens.peek().get().isFinishing()) {
                Activity done = screens.pop().pause().stop().destroy().get();
                Intent started = intents.pop();
                ActivityController<? extends Activity> below = screens.peek();
                shadowOf(below.get()).receiveResult(started, shadowOf(done).getResultCode(), shadowOf(done).getResultIntent());
                below.restart().start().resume();
                shadowOf(Looper.getMainLooper()).idle();
            }
            show(screens.peek().get(), step);
        }
        AlarmManager alarms = RuntimeEnvironment.getApplication().getSystemService(AlarmManager.class);
        for (ShadowAlarmManager.ScheduledAlarm alarm : shadowOf(alarms).getScheduledAlarms()) {
            System.out.println("[start] alarm set: " + shadowOf(alarm.operation).getSavedIntent().getAction() + " at " + new Date(alarm.triggerAtTime));
        }
    }

    private static ActivityController<? extends Activity> open(Intent intent) throws Exception {
        @SuppressWarnings("unchecked")
        Class<? extends Activity> type = (Class<? extends Activity>) Class.forName(intent.getComponent().getClassName());
        ActivityController<? extends Activity> controller = Robolectric.buildActivity(type, intent).setup();
        shadowOf(Looper.getMainLooper()).idle();
        return controller;
    }

    private static void addExtras(Intent intent, String spec) {
        for (String pair : spec.split(";")) {
            int eq = pair.indexOf('='), colon = pair.indexOf(':', eq);
            if (eq < 0 || colon < 0) continue;
            String key = pair.substring(0, eq).trim(), type = pair.substring(eq + 1, colon), value = pair.substring(colon + 1);
            switch (type) {
                case "int": intent.putExtra(key, Integer.parseInt(value)); break;
                case "bool": intent.putExtra(key, Boolean.parseBoolean(value)); break;
                case "double": intent.putExtra(key, Double.parseDouble(value)); break;
                default: intent.putExtra(key, value); break;
            }
        }
    }

    private static int id(Activity activity, String name) {
        return activity.getResources().getIdentifier(name, "id", activity.getPackageName());
    }

    /** Prints the screen's texts (and an open dialog's) and saves the screen as a PNG. */
    private void show(Activity activity, String step) throws Exception {
        System.out.println("[start] ===== after: " + step + " -> " + activity.getClass().getSimpleName()
                + (activity.isFinishing() ? " (finishing)" : ""));
        if (activity.getActionBar() != null) {
            System.out.println("[start] action bar: " + activity.getActionBar().getTitle() + " / " + activity.getActionBar().getSubtitle());
        }
        View root = activity.getWindow().getDecorView();
        printTexts(root, "");
        save(root, activity.getClass().getSimpleName());
        Dialog dialog = ShadowDialog.getLatestDialog();
        if (dialog != null && dialog.isShowing()) {
            System.out.println("[start] dialog:");
            if (dialog instanceof AlertDialog) {
                ListView list = ((AlertDialog) dialog).getListView();
                if (list != null && list.getAdapter() != null) {
                    for (int i = 0; i < list.getAdapter().getCount(); i++) {
                        System.out.println("[start]   item " + i + ": " + list.getAdapter().getItem(i));
                    }
                }
            }
            View dialogRoot = dialog.getWindow().getDecorView();
            printTexts(dialogRoot, "  ");
            save(dialogRoot, "dialog");
        }
        Intent next = shadowOf(activity).peekNextStartedActivity();
        if (next != null) {
            System.out.println("[start] started: " + next.getComponent() + " " + next.getExtras());
        }
    }

    private static void printTexts(View view, String indent) {
        if (view.getVisibility() != View.VISIBLE) return;
        if (view instanceof TextView) {
            CharSequence text = ((TextView) view).getText();
            if (text != null && text.length() > 0) {
                String idName = view.getId() > 0 ? name(view) : "";
                System.out.println("[start] " + indent + idName + ": " + text.toString().replace("\n", " | "));
            }
        }
        if (view instanceof WebView) { // a page of the app's own files, row by row, cells ending in "|"
            String url = shadowOf((WebView) view).getLastLoadedUrl();
            try {
                String html = new String(Files.readAllBytes(new File(url.substring("file://".length())).toPath()), StandardCharsets.UTF_8);
                for (String row : html.split("(?i)<TR[^>]*>")) {
                    System.out.println("[start] " + indent + "page: " + row.replaceAll("(?i)</T[DH]>", "|").replaceAll("<[^>]*>", " ").replaceAll("\\s+", " ").trim());
                }
            } catch (Exception e) {
                System.out.println("[start] " + indent + "page: " + url);
            }
        }
        if (view instanceof ViewGroup && !(view instanceof ListView && ((ListView) view).getAdapter() == null)) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) printTexts(group.getChildAt(i), indent);
        }
    }

    private static String name(View view) {
        try {
            return view.getResources().getResourceEntryName(view.getId());
        } catch (Exception e) {
            return "";
        }
    }

    private void save(View root, String label) throws Exception {
        if (root.getWidth() <= 0 || root.getHeight() <= 0) return;
        Bitmap bitmap = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(bitmap));
        File file = new File(out, String.format("%02d-%s.png", shot++, label));
        try (FileOutputStream stream = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, stream);
        }
        System.out.println("[start] screenshot: " + file.getPath());
    }
}
