/*
 * Runs one of two jobs off the UI thread, and the constructor used picks which one. Mode 0 fills a
 * CalendarData's solar and lunar eclipse lists from two asset files, and sets its status text
 * before and after the load. Mode 1 reads the alarm-active preference and then either schedules
 * all alarms again or cancels 20 broadcast slots. The owner field holds either the CalendarData or
 * the Context, so each cast is only valid while mode matches the constructor that built the task.
 */
package app.sunmoon;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;

import com.DaltaRo.SunMoonCal.R;

import java.util.ArrayList;

import app.alarm.AlarmScheduler;
import app.prefs.AppPrefs;

public final class BackgroundLoadTask extends AsyncTask {
    /**
     * Left at 1 by the Context constructor; both CalendarData constructors set it to 0.
     */
    public int mode = 1;
    public final Object owner;

    public BackgroundLoadTask(Context context) {
        this.owner = context;
    }

    public BackgroundLoadTask(CalendarData calendarData) {
        this.mode = 0;
        this.owner = calendarData;
    }

    /**
     * The int argument is ignored, so this behaves exactly like the one-argument constructor.
     */
    public BackgroundLoadTask(CalendarData calendarData, int i) {
        this(calendarData);
    }

    public void performWork() {
        switch (mode) {
        case 0:
            CalendarData calendar = (CalendarData) owner;
            // Repeated runs do not append duplicate events once isLoaded is set. The flag is still
            // set when the asset files yield no lines.
            if (!calendar.isLoaded) {
                // Each asset line becomes one SolarEclipse, parsed by that class's constructor.
                ArrayList<String> lines = CalendarData.readAssetLines(calendar, "se.dat");
                for (int i = 0; i < lines.size(); i++) {
                    ((CalendarData) owner).sunEvents.add(new SolarEclipse((CalendarData) owner, lines.get(i)));
                }
                lines = CalendarData.readAssetLines((CalendarData) owner, "me.dat");
                for (int j = 0; j < lines.size(); j++) {
                    ((CalendarData) owner).moonEvents.add(new LunarEclipse((CalendarData) owner, lines.get(j)));
                }
            }
            ((CalendarData) owner).isLoaded = true;
            break;
        default:
            Context ctx = (Context) owner;
            boolean alarmActive = AppPrefs.getPrefs(ctx).getBoolean("Alarm_IsActive", false);
            if (alarmActive) {
                AlarmScheduler.scheduleAll((Context) owner);
                break;
            } else {
                // cancel every alarm slot
                Context ctx2 = (Context) owner;
                int flags = AppUtils.pendingFlags();
                // Slots 0 to 19 are rebuilt with the same request code and intent as when they
                // were scheduled. AlarmManager.cancel only matches a PendingIntent that is equal
                // on both of these.
                for (int i2 = 0; i2 < 20; i2++) {
                    Intent intent = AlarmScheduler.alarmIntent(ctx2, i2);
                    PendingIntent pendingIntent = PendingIntent.getBroadcast(ctx2, i2, intent, flags);
                    AlarmManager alarmManager = (AlarmManager) ctx2.getSystemService(Context.ALARM_SERVICE);
                    // getSystemService can return null, so such a slot is skipped instead of
                    // throwing.
                    if (alarmManager != null) {
                        alarmManager.cancel(pendingIntent);
                    }
                }
                break;
            }
        }
    }

    @Override
    public Object doInBackground(Object[] objArr) {
        switch (mode) {
        case 0:
            // Both modes return null, so onPostExecute always receives null.
            performWork();
            return null;
        default:
            performWork();
            break;
        }
        return null;
    }

    @Override
    public void onPostExecute(Object obj) {
        switch (mode) {
        case 0:
            // Casting null to Integer succeeds. loadStatus gets the NoEclipseData text only when
            // both lists are empty; otherwise it becomes "", which clears the Calculating text set
            // before the load.
            Integer result = (Integer) obj;
            ((CalendarData) owner).loadStatus = ((CalendarData) owner).sunEvents.isEmpty() && ((CalendarData) owner).moonEvents.isEmpty() ? ((CalendarData) owner).context.getString(R.string.NoEclipseData) : "";
            super.onPostExecute(result);
            break;
        default:
            super.onPostExecute(obj);
            break;
        }
    }

    @Override
    public void onPreExecute() {
        switch (mode) {
        // Runs on the UI thread before performWork, so the status text shows Calculating while the
        // assets are read.
        case 0:
            ((CalendarData) owner).loadStatus = ((CalendarData) owner).context.getString(R.string.Calculating);
            break;
        default:
            super.onPreExecute();
            break;
        }
    }
}
